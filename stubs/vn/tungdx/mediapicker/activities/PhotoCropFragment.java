// Stand-in for vn.tungdx.mediapicker.activities.PhotoCropFragment of the android-media-picker library
// (not served by Maven Central): shows the photo with a crop button that cuts out its centred square
// into a PNG and tells the host (a CropListener) about the cropped item.
package vn.tungdx.mediapicker.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import vn.tungdx.mediapicker.CropListener;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class PhotoCropFragment extends Fragment {
    private static final String KEY_ITEM = "media_item";
    private static final String KEY_OPTIONS = "media_options";

    private MediaItem mItem;

    public static PhotoCropFragment newInstance(MediaItem item, MediaOptions options) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_ITEM, item);
        // The options are stored but never read back, so any crop settings in them have no effect
        // in this stub.
        args.putParcelable(KEY_OPTIONS, options);
        PhotoCropFragment fragment = new PhotoCropFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mItem = requireArguments().getParcelable(KEY_ITEM);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(getContext());
        layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ((FragmentHost) requireActivity()).getImageLoader().displayImage(mItem.getUriOrigin(), image);
        Button crop = new Button(getContext());
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropCentreSquare();
            }
        });
        layout.addView(crop);
        return layout;
    }

    private void cropCentreSquare() {
        File out = new File(requireContext().getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
        try (InputStream in = requireContext().getContentResolver().openInputStream(mItem.getUriOrigin());
             FileOutputStream os = new FileOutputStream(out)) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            // The crop is always the centred square of side min(width, height), with no
            // user-adjusted frame as in the library. For example, a 400x300 photo gives the
            // 300x300 square starting at x 50, y 0.
            int side = Math.min(photo.getWidth(), photo.getHeight());
            Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side)
                    .compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        mItem.setUriCropped(Uri.fromFile(out));
        ((CropListener) requireActivity()).onSuccess(mItem);
    }
}
