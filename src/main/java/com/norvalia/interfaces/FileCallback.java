/*
 * Callback that hands over a saved receipt as a File once it exists.
 */
package com.norvalia.interfaces;

import java.io.File;

/**
 * Receives the receipt file saved by ReceiptViewer.
 */
public interface FileCallback {
    void onFileReceived(File file);
}
