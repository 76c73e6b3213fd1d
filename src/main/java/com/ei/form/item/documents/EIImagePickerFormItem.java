package com.ei.form.item.documents;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.R;
import com.ei.controls.fragments.templates.EIFormFragmentTemplate;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EIRequestActivityForResultInterface;
import com.ei.form.item.EIWidgetInterface;
import com.ei.views.EIStateErrorInterface;
import com.ei.webservice.RequestParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;

/**
 * Form item taking a picture from the camera or the gallery. The image is scaled down to
 * {@link #MAX_IMAGE_SIZE} and kept as base64 JPEG; it is sent as a JPEG file part, which makes the
 * form request multipart.
 * <p/>
 * In the input layout, the view with id R.id.spid_technical_input (a TextView or Button, else the
 * whole layout) opens the picker and shows {@link #getAddText()} or {@link #getModifyText()}; an
 * optional ImageView with id R.id.spid_technical_input_value shows the image.
 */
public abstract class EIImagePickerFormItem extends EIGenericFormItem implements EIRequestActivityForResultInterface, EIWidgetInterface<View> {

    /**
     * Callback of the image picker.
     */
    public interface EIImagePickerListener {
        /**
         * Called when the picked image cannot be read.
         */
        void onCaptureError(Exception e);
    }

    /**
     * Request code of the picker activity.
     */
    public static final int REQUEST_CODE = 4097;
    /**
     * Largest width or height of the image kept, in pixels.
     */
    public static final int MAX_IMAGE_SIZE = 1280;
    private static final int JPEG_QUALITY = 85;
    private static final String FILE_NAME = "image.jpg";
    /**
     * Camera output, in the folder shared through the app's FileProvider.
     */
    private static final String CAPTURE_PATH = "media/image_picker_capture.jpg";

    protected final EIFormFragmentTemplate fragment;
    protected final EIImagePickerListener listener;
    protected final View widget;
    protected final ImageView imageView;
    private String base64Image;

    /**
     * @param inputView the input layout
     * @param fragment  the form, which starts the picker
     * @param listener  told of capture errors
     */
    public EIImagePickerFormItem(final View inputView, final EIFormFragmentTemplate fragment, final EIImagePickerListener listener) {
        super(inputView);
        this.fragment = fragment;
        this.listener = listener;

        final View button = inputView.findViewById(R.id.spid_technical_input);
        // Without that view, a click anywhere on the layout opens the picker.
        widget = button != null ? button : inputView;
        final View image = inputView.findViewById(R.id.spid_technical_input_value);
        // A view with that id that is not an ImageView is ignored.
        imageView = image instanceof ImageView ? (ImageView) image : null;

        widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pickImage();
            }
        });
        // This calls the abstract getAddText before the subclass constructor body runs, so
        // overrides must not rely on subclass fields.
        updateViews();
    }

    /**
     * @return the string resource shown on the button while there is no image
     */
    public abstract int getAddText();

    /**
     * @return the string resource shown on the button once there is an image
     */
    public abstract int getModifyText();

    /**
     * @param base64Image the image as base64 JPEG, null or empty for none
     */
    public void setBase64Image(final String base64Image) {
        // Empty is stored as null, so isEmpty, updateViews and toRequestParameter see one "no
        // image" state.
        this.base64Image = (base64Image == null || base64Image.isEmpty()) ? null : base64Image;
        updateViews();
    }

    /**
     * Opens a chooser between the gallery and, when the camera permission is granted, the camera.
     */
    protected void pickImage() {
        final Context context = fragment.getActivity();
        // A click while the fragment has no activity does nothing.
        if (context == null) {
            return;
        }
        final Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        // A null title lets the system choose the chooser's title.
        final Intent chooser = Intent.createChooser(gallery, null);

        // The camera is offered only if the permission is already granted; no permission is
        // requested here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            final File captureFile = getCaptureFile(context);
            captureFile.getParentFile().mkdirs();
            // An old capture must not be taken for the new one.
            captureFile.delete();
            final Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority is the package name. The app's FileProvider must be declared with that
            // authority and share the media folder of getFilesDir(), or getUriForFile throws.
            camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName(), captureFile));
            // Lets the camera app write the capture to the content uri.
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }

        fragment.requestStartActivityForResult(chooser, REQUEST_CODE, this);
    }

    private static File getCaptureFile(final Context context) {
        return new File(context.getFilesDir(), CAPTURE_PATH);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final Context context = fragment.getActivity();
        // A cancelled pick, or a detached fragment, keeps the current image and notifies no one.
        if (resultCode != Activity.RESULT_OK || context == null) {
            return;
        }
        try {
            // The gallery returns the image's uri; the camera writes to the capture file.
            final Uri uri = (data != null && data.getData() != null) ? data.getData() : Uri.fromFile(getCaptureFile(context));
            final Bitmap bitmap = decodeScaledBitmap(context, uri);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            // Frees the pixels as soon as the JPEG bytes exist.
            bitmap.recycle();
            // NO_WRAP keeps the string on one line.
            setBase64Image(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));

            // Listeners are told after setBase64Image, so they get the new value.
            for (EIFormItemListener formItemListener : getListeners()) {
                formItemListener.onItemValueChanged(base64Image);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onCaptureError(e);
            }
        }
    }

    /**
     * Decodes the image with the largest power-of-two subsampling that keeps it at least
     * {@link #MAX_IMAGE_SIZE} wide or high, then scales it down to fit that size.
     */
    private static Bitmap decodeScaledBitmap(final Context context, final Uri uri) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, with no pixels.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }

        int sampleSize = 1;
        // For example, 4000 x 3000: 4000 / 2 = 2000 >= 1280 gives 2, and 4000 / 4 = 1000 < 1280
        // stops. Decoding gives 2000 x 1500, which is then scaled by 0.64 to 1280 x 960.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // decode opens a new stream on each call, because the bounds pass used up the first one.
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Unreadable image: " + uri);
        }

        final int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Images whose largest side is 1280 or less are kept as decoded.
        if (largest > MAX_IMAGE_SIZE) {
            final float ratio = (float) MAX_IMAGE_SIZE / largest;
            final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                    Math.round(bitmap.getHeight() * ratio), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    private static Bitmap decode(final Context context, final Uri uri, final BitmapFactory.Options options) throws IOException {
        // The stream is closed even when decoding throws.
        final InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Shows the image, if any, and the matching button text.
     */
    protected void updateViews() {
        final int textId = base64Image == null ? getAddText() : getModifyText();
        // An id of 0 leaves the button's text unchanged.
        if (widget instanceof TextView && textId != 0) {
            ((TextView) widget).setText(textId);
        }
        if (imageView != null) {
            if (base64Image == null) {
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
            } else {
                final byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View getWidget() {
        return widget;
    }

    @Override
    public Object getObject() {
        return base64Image;
    }

    @Override
    public Object getValue() {
        return base64Image;
    }

    /**
     * @return the image as a JPEG file part, or an empty text parameter when there is no image
     */
    @Override
    public RequestParameter toRequestParameter(final String paramName) {
        if (base64Image == null) {
            // With no image, the parameter is the empty text parameter, and the request is not
            // made multipart.
            return super.toRequestParameter(paramName);
        }
        // The base64 is decoded back to the JPEG bytes and sent as image.jpg.
        return new RequestParameter(paramName, MediaType.parse("image/jpeg"), Base64.decode(base64Image, Base64.DEFAULT), FILE_NAME);
    }

    @Override
    public boolean isEmpty() {
        return base64Image == null;
    }

    @Override
    public void saveValue() {
        // Stored as the base64 string; setValueFrom expects the same type back.
        setRawRestoreValue(base64Image);
    }

    @Override
    public void setValueFrom(final EIGenericFormItem newItem) {
        // The other item's raw restore value must be a String or null, or the cast throws.
        setBase64Image((String) newItem.getRawRestoreValue());
    }

    @Override
    public void setInError(final boolean inError) {
        super.setInError(inError);
        // The widget shows the error state only when it supports it.
        if (widget instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) widget).setInError(inError);
        }
    }
}
