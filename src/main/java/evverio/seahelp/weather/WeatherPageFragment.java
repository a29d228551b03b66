package evverio.seahelp.weather;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.SeaHelpApplication;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.data.WeatherManager;
import evverio.seahelp.enums.WeatherType;

/**
 * Shows the weather page of one type for the current region in a WebView. It is either a tab of
 * WeatherFragment or, for tides, a drawer section of its own.
 */
public class WeatherPageFragment extends FragmentWrapper {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_WEATHER_TYPE = "weather_type";

    private WebView webView;
    private ProgressBar progressBar;
    private TextView noInternetConnection;
    /**
     * Set by onReceivedError and cleared when the network comes back, so a page that finishes
     * after an error still shows the offline text.
     */
    private boolean error = false;

    public static WeatherPageFragment newInstance(WeatherType type, int sectionNumber) {
        WeatherPageFragment fragment = new WeatherPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_WEATHER_TYPE, type.name());
        fragment.setArguments(args);
        return fragment;
    }

    private WeatherType getWeatherType() {
        return WeatherType.valueOf(getArguments().getString(ARG_WEATHER_TYPE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A tab leaves the title to WeatherFragment.
        if (getParentFragment() == null) {
            getActivity().setTitle(SeaHelpDataManager.getInstance().getLocalizedWeatherTabName(getWeatherType()));
        }

        View rootView = inflater.inflate(R.layout.news_webview, container, false);
        webView = rootView.findViewById(R.id.web_view);
        progressBar = rootView.findViewById(R.id.progress_bar);
        noInternetConnection = rootView.findViewById(R.id.no_internet_connection);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                error = true;
                showOffline();
            }

            // Pages open inside the WebView. A forecast page picked here is kept and replaces the
            // Adriatic forecast URL next time (CustomHRweatherURL ignores every other URL).
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    SeaHelpDataManager.getInstance().CustomHRweatherURL(url);
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (error) {
                    showOffline();
                } else {
                    noInternetConnection.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        if (!SeaHelpApplication.isNetworkConnected()) {
            showOffline();
            return rootView;
        }

        loadWeatherUrl();
        return rootView;
    }

    private void showOffline() {
        noInternetConnection.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    /**
     * Loads the URL of this type for the current region in the device language; a region without
     * one gets an empty page.
     */
    private void loadWeatherUrl() {
        String url = WeatherManager.getInstance().getWeatherUrl(getWeatherType(),
                SeaHelpActivity.getLanguage(Locale.getDefault().getLanguage()));
        noInternetConnection.setVisibility(View.GONE);
        if (url == null) {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the drawer's tides section names the screen; tabs belong to WeatherFragment.
        if (activity instanceof SeaHelpActivity && getParentFragment() == null) {
            ((SeaHelpActivity) activity).onSectionAttached(8);
        }
    }

    @Override
    public void updateGPSData(Location data) {
    }

    @Override
    public void updateNetworkState(boolean isOnline) {
        // Losing the network does nothing here; a failed load shows the offline text itself.
        if (isOnline && webView != null) {
            error = false;
            loadWeatherUrl();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void locationSettingUpdated() {
    }
}
