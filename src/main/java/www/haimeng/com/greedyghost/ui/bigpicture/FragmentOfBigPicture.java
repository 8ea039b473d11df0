/*
 * Displays one image from a local path or a URL in a zoomable view. The hosting activity passes
 * "tabIndex" and "image_url" as arguments, and onCreate reads them before the view is built.
 * onCreateView then inflates the layout and loads the image; http(s) URLs are first downloaded to
 * a file through Glide.
 */
package www.haimeng.com.greedyghost.ui.bigpicture;

import android.app.Activity;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import www.haimeng.com.greedyghost.R;

public class FragmentOfBigPicture extends Fragment {

    private View mView;
    private String url;
    private SubsamplingScaleImageView subsamplingScaleImageView;
    private int index;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments must be set before this fragment is created, because they are read here
        // without a null check.
        index = getArguments().getInt("tabIndex");
        url = getArguments().getString("image_url");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(inflater,container);
        return mView;
    }

    private void initView(LayoutInflater inflater, final ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_big_picture, container, false);
        subsamplingScaleImageView = (SubsamplingScaleImageView) mView.findViewById(R.id.image_show);
        // The custom minimum scale type makes setMinScale take effect, so zoom stays between 1x
        // and 3x.
        subsamplingScaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        subsamplingScaleImageView.setMinScale(1.0f);
        subsamplingScaleImageView.setMaxScale(3.0f);
        // Glide downloads a remote image to a file, and the image is shown from that file once it
        // is ready. Any other string is passed directly to ImageSource.uri.
        if(url.startsWith("http://") || url.startsWith("https://")){
            Glide.with(this)
                    .load(url)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            // The ImageViewState starts the view at scale 1, centred on source
                            // point (0, 0), with orientation 0.
                            subsamplingScaleImageView.setImage(ImageSource.uri(Uri.fromFile(resource)),
                                    new ImageViewState(1f, new PointF(0, 0), 0));
                        }
                    });
        }else {
            subsamplingScaleImageView.setImage(ImageSource.uri(url),
                    new ImageViewState(1f, new PointF(0, 0), 0));
        }

    }
}
