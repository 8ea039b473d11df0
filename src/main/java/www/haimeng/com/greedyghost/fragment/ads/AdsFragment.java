/*
 * Shows one advertisement image taken from the fragment arguments and passes a tap on it onward.
 * onCreate reads the Serializable "ads" and the "tabIndex" int from the arguments, and builds
 * display options through SetDisplayImageOptions using R.drawable.pictures_no. onCreateView
 * inflates the layout, finds the ImageView and asks the shared ImageLoader to load the ad's image
 * URL into it. A click on that image hands the ad's net URL and the hosting MainActivity to
 * IntentToActivity.intentToOutSide.
 */
package www.haimeng.com.greedyghost.fragment.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.Ads;
import www.haimeng.com.greedyghost.ui.MainActivity;

public class AdsFragment extends Fragment implements View.OnClickListener {

    private ImageView image_show;
    private int index;
    private Ads ads;
    private View view;
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        index = getArguments().getInt("tabIndex");
        // The arguments must carry an Ads under "ads", because both operateView and onClick
        // dereference it.
        ads = (Ads) getArguments().getSerializable("ads");
        options = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.pictures_no);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ads, container, false);
        initView();
        operateView();
        return view;
    }

    private void initView() {
        image_show = (ImageView) view.findViewById(R.id.image_show);
    }

    private void operateView() {
        ImageLoader.getInstance().displayImage(ads.getImageUrl(), image_show, options);
        image_show.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_show:
                // The cast needs the fragment to be hosted by a MainActivity.
                IntentToActivity.intentToOutSide((MainActivity) getContext(), ads.getNetUrl());
                break;
            default:
                break;
        }
    }
}
