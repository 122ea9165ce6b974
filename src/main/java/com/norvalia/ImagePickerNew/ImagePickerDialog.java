/*
 * show() builds the Camera/Gallery list dialog, and a tap calls pick(), which attaches a headless
 * PickerFragment and at once calls its start(). The fragment keeps a reference to this dialog
 * object and reads requestCode and imageName from it. It asks for the camera permission if needed
 * and launches the camera or gallery. In onActivityResult it resolves a cache file, removes itself
 * and then calls back through imageSelected or noImage. Every outcome ends in exactly one of the
 * two listener calls, provided the listeners are set.
 */
package com.norvalia.ImagePickerNew;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks "Camera" or "Gallery" and hands the picture taken or picked to OnImageSelectedListener as a
 * file in the app's cache dir named after setImageName, with ".jpg" or ".png" by its type, so the
 * caller can tell the format from the Uri. Backing out of the choice, the camera or the gallery
 * calls OnNoImageListener. The context must be a FragmentActivity: a small fragment without a view
 * starts the camera or gallery and receives its result.
 */
public class ImagePickerDialog {

    /**
     * Receives a file-scheme Uri of the cached copy, not the camera's content Uri or the gallery's
     * Uri.
     */
    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    /**
     * Also called when the permission is refused, the result is not RESULT_OK, the camera wrote an
     * empty file, or the gallery source cannot be read.
     */
    public interface OnNoImageListener {
        void onNoImage();
    }

    private static final String FRAGMENT_TAG = "ImagePickerDialog";

    private final Context context;
    private final int requestCode;
    /**
     * Default base name, so later picks overwrite the same image.jpg or image.png in the cache dir
     * unless a new name is set.
     */
    private String imageName = "image";
    private String title = "Pick Image From";
    /**
     * 0 is the "unset" marker checked in show(), so a fully transparent black (0x00000000) cannot
     * be chosen as the title colour.
     */
    private int titleColor = 0;
    private OnImageSelectedListener imageSelectedListener;
    private OnNoImageListener noImageListener;

    /**
     * requestCode is the code under which the camera or gallery is started (lower 16 bits only).
     */
    public ImagePickerDialog(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
    }

    public void setOnImageSelectedListener(OnImageSelectedListener listener) {
        this.imageSelectedListener = listener;
    }

    public void setOnNoImageListener(OnNoImageListener listener) {
        this.noImageListener = listener;
    }

    /** File name, without extension, of the picture handed back. */
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** ARGB colour of the title text; 0 keeps the theme's. */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Title and colour are read here, but imageName and requestCode are read later by the
     * fragment, so those two may still change until an option is tapped.
     */
    public void show() {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Converts 16dp to pixels: at density 2.0 this gives 32px on three sides and 16px at the
        // bottom.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding / 2);
        if (titleColor != 0) {
            titleView.setTextColor(titleColor);
        }
        String[] options = {"Camera", "Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCustomTitle(titleView);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into options, so 0 means the camera and 1 the gallery.
                pick(which == 0);
            }
        });
        // Back or an outside tap cancels the dialog and reports no image, while tapping an item
        // only dismisses it, so this listener does not run for a pick.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                noImage();
            }
        });
        builder.create().show();
    }

    private void pick(boolean camera) {
        // The cast throws ClassCastException when the dialog was built with any other Context.
        FragmentActivity activity = (FragmentActivity) context;
        PickerFragment fragment = new PickerFragment();
        fragment.picker = this;
        fragment.camera = camera;
        // commitNow attaches the fragment synchronously, so its onCreate has run and
        // requireContext() works when start() is called on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        fragment.start();
    }

    private void noImage() {
        if (noImageListener != null) {
            noImageListener.onNoImage();
        }
    }

    private void imageSelected(File file) {
        if (imageSelectedListener != null) {
            imageSelectedListener.onImageSelected(Uri.fromFile(file));
        }
    }

    /**
     * Starts the camera (into a FileProvider uri with authority packageName + ".provider") or the
     * gallery, and removes itself once the result is handed on.
     */
    public static class PickerFragment extends Fragment {

        /**
         * Set directly by pick() before the fragment is added; the fragment has no other way to
         * reach its dialog or listeners.
         */
        ImagePickerDialog picker;
        boolean camera;
        /**
         * The file the camera writes into, kept so onActivityResult can check its size after the
         * camera returns.
         */
        File cameraFile;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this same instance, with its picker, camera and cameraFile fields, across a
            // configuration change such as a rotation while the camera app is open.
            setRetainInstance(true);
        }

        void start() {
            if (camera) {
                // Only the camera path checks a permission; the gallery pick is started without
                // one.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult, which calls start() again
                    // on a grant, so this path then reaches the capture code.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, picker.requestCode);
                    return;
                }
                cameraFile = new File(requireContext().getCacheDir(), picker.imageName + ".jpg");
                // The authority must match a FileProvider declared for packageName + ".provider",
                // otherwise getUriForFile throws IllegalArgumentException.
                Uri output = FileProvider.getUriForFile(requireContext(),
                        requireContext().getPackageName() + ".provider", cameraFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                // These grants let the camera app write into, and read, the content Uri that
                // points at cameraFile.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, picker.requestCode);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, picker.requestCode);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty grantResults array, as from an interrupted request, is treated the same as
            // a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                start();
            } else {
                finish(null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            File image = null;
            if (resultCode == Activity.RESULT_OK) {
                if (camera) {
                    // A camera that reports RESULT_OK but writes nothing leaves a zero-length
                    // file, which counts as no image.
                    image = cameraFile != null && cameraFile.length() > 0 ? cameraFile : null;
                } else if (data != null && data.getData() != null) {
                    image = copyPicked(data.getData());
                }
            }
            finish(image);
        }

        /** Copies the picked image into the cache dir under the image name; null if unreadable. */
        private File copyPicked(Uri source) {
            String type = requireContext().getContentResolver().getType(source);
            // For example, a type of "image/png" gives ".png", while "image/webp" or a null type
            // on a Uri without ".png" in it gives ".jpg".
            String extension = (type != null && type.contains("png")) || source.toString().contains(".png") ? ".png" : ".jpg";
            File file = new File(requireContext().getCacheDir(), picker.imageName + extension);
            try {
                InputStream in = requireContext().getContentResolver().openInputStream(source);
                if (in == null) {
                    return null;
                }
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private void finish(File image) {
            // The dialog reference is kept in a local, so the callback below does not depend on
            // the fragment after it has been removed.
            ImagePickerDialog dialog = picker;
            // The state-loss variant is used because the result can arrive around the activity's
            // state save; removal on every outcome means each pick adds a fresh fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (image != null) {
                dialog.imageSelected(image);
            } else {
                dialog.noImage();
            }
        }
    }
}
