/*
 * Callback carrying the amount options the user ticked, as a list of strings.
 */
package com.norvalia.interfaces;

import java.util.ArrayList;

/**
 * Receives the amount options ticked in the amount list.
 */
public interface AmountSelectionListener {
    void onAmountSelected(ArrayList<String> amounts);
}
