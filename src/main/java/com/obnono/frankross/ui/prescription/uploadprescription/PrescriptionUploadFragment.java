/*
 * Lets the user pick one image through the system content picker and copies it into the app cache,
 * because the upload takes a file path and not a content URI. The copy's path in imagePath is what
 * enables the upload button and feeds the preview. Tapping upload runs two server calls in a row:
 * it first creates a new prescription with the file, then completes it using the id the first call
 * returned. When the second call finishes, the hosting activity closes, and if returnResult is set
 * it first sets RESULT_OK with that id. The fragment also serves as the toolbar config, with a
 * back icon that finishes the activity.
 */
package com.obnono.frankross.ui.prescription.uploadprescription;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image with the system picker, copies it to the cache and uploads it. A finished
 * upload closes the screen, handing the prescription id back when asked to.
 */
public class PrescriptionUploadFragment extends ErrorHandlingFragment implements View.OnClickListener, ToolbarConfig {

    /**
     * Read from the arguments in onCreate; passed to the upload call so it is tied to the cart.
     */
    private boolean isFromCart;
    /**
     * When true, the id from a completed upload is sent back to the calling activity as the
     * "prescriptionId" extra.
     */
    private boolean returnResult;
    /**
     * The picked image's copy in the cache; null until an image is picked.
     */
    private String imagePath;
    private ImageView previewImage;
    private Button uploadButton;

    /**
     * The same keys are read back in onCreate; a missing argument leaves both flags false.
     */
    public static PrescriptionUploadFragment newInstance(boolean isFromCart, boolean returnResult) {
        PrescriptionUploadFragment fragment = new PrescriptionUploadFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFromCart", isFromCart);
        args.putBoolean("returnResult", returnResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFromCart = getArguments().getBoolean("isFromCart");
            returnResult = getArguments().getBoolean("returnResult");
        }
        AnalyticsManager.getInstance().logEvent("Upload_Prescription_Screen_Visited");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_prescription, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewImage = (ImageView) view.findViewById(R.id.upload_prescription_preview_iv);
        uploadButton = (Button) view.findViewById(R.id.upload_prescription_submit_btn);
        view.findViewById(R.id.upload_prescription_choose_btn).setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        // Keeps the button disabled until a copy exists, so upload is never sent with a null path;
        // this also restores the enabled state when the view is recreated after a pick.
        uploadButton.setEnabled(imagePath != null);
        // Hands this fragment to the host toolbar, which then reads the icon, title and menu from
        // the ToolbarConfig methods at the end of this class.
        toolbarListener.setToolbarConfig(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upload_prescription_choose_btn:
                Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pickIntent.setType("image/*");
                pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                // Request code 31 is the one onActivityResult checks; the chooser wraps the picker
                // so the user can choose which app supplies the image.
                startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.upload_prescription_choose)), 31);
                break;
            case R.id.upload_prescription_submit_btn:
                uploadPrescription();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code, or a result with no URI changes nothing, so an
        // earlier pick stays selected.
        if (requestCode == 31 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // A failed copy sets imagePath to null, which also discards an earlier pick and
            // disables upload below.
            imagePath = copyToCache(data.getData());
            if (imagePath == null) {
                showAlertMessage(getString(R.string.upload_prescription_unreadable));
            } else {
                // The preview is decoded from the cached copy, so it shows exactly the bytes that
                // will be uploaded.
                previewImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }
            uploadButton.setEnabled(imagePath != null);
        }
    }

    /**
     * The upload reads a file path, while the picker gives a content URI.
     */
    private String copyToCache(Uri uri) {
        // Each pick is copied to the same file name, so a new pick overwrites the previous copy.
        File file = new File(getActivity().getCacheDir(), "prescription_upload.jpg");
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // The resolver may return no stream for the URI; null is then returned, which the
            // caller shows as unreadable.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // Any read or write failure yields null in the same way as a missing stream.
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * A new upload (id -1) is sent, then marked complete so the pharmacist sees it.
     */
    private void uploadPrescription() {
        AnalyticsManager.getInstance().logEvent("Upload_Prescription_Tapped");
        // The progress indicator stays up across both calls and is hidden only when the completion
        // callback runs.
        fragmentListener.showProgress();
        // The id -1 asks for a new prescription; the id returned in the callback is then passed to
        // the completion call.
        eventManager.uploadPrescription(-1, imagePath, isFromCart, new ApiRequestManager.PrescriptionUploadNotifier() {
            @Override
            public void onPrescriptionUploaded(final long id) {
                eventManager.completePrescriptionUpload(id, new ApiRequestManager.PrescriptionCompleteNotifier() {
                    @Override
                    public void onPrescriptionComplete() {
                        fragmentListener.hideProgress();
                        // The callback can arrive after the fragment has left its activity;
                        // without this check, the getString, Toast and finish calls below would
                        // have no activity to use.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.upload_prescription_done), Toast.LENGTH_SHORT).show();
                        if (returnResult) {
                            // The result must be set before finish so the caller receives the id;
                            // without returnResult the caller gets the default result.
                            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("prescriptionId", id));
                        }
                        getActivity().finish();
                    }
                }, PrescriptionUploadFragment.this, PrescriptionUploadFragment.this);
            }
        }, this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics session start and stop follow the fragment's visible lifetime, using the host
        // activity.
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole activity, because this fragment is the only screen it
                // hosts.
                getActivity().finish();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.upload_prescription);
    }

    @Override
    public int getMenuResource() {
        // 0 means no menu; getMenuItemClickListener returns null to match.
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
