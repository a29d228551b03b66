/*
 * Shows the news page in a WebView and reloads it when the network comes back. Only the news URL,
 * in either http or https form, loads inside the WebView; any other link is handed to an external
 * viewer. A shared error flag is set by load failures, cleared on reconnect, and read in
 * onPageFinished to choose between the page and the offline text. getnewsJSoup is a separate path
 * that fetches the same URL with jsoup on a worker thread.
 */
package evverio.seahelp.news;

import android.annotation.TargetApi;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpApplication;
import evverio.seahelp.data.SeaHelpDataManager;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class NewsListFragment extends FragmentWrapper {
    private static final String TAG = NewsListFragment.class.getSimpleName();
    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    private ProgressBar progressBar;
    private WebView webView;
    private View rootView;
    /**
     * Set through newInstance and used by getnewsJSoup to post back to the UI thread.
     */
    private FragmentActivity activity;
    private ListView listView;
    private Elements articles;
    /**
     * Stays true after a load error until a reconnect clears it, so onPageFinished keeps showing
     * the offline text.
     */
    private boolean error = false;

    /**
     * Both scheme variants of the news URL, filled by loadNewsUrl and compared in
     * shouldOverrideUrlLoading.
     */
    private String mOriginalUrlHttp = null;
    private String mOriginalUrlHttps = null;



    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static NewsListFragment newInstance(int sectionNumber, FragmentActivity activity) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        fragment.setActivity(activity);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //localize title
        getActivity().setTitle(getResources().getString(R.string.News));

        rootView = inflater.inflate(R.layout.news_webview, container, false);

        webView = rootView.findViewById(R.id.web_view);
        progressBar = rootView.findViewById(R.id.progress_bar);

        // When offline, the WebView is hidden and the offline text is shown. The client is still
        // set, so the load made once the network is back shows the page.
        if (!SeaHelpApplication.isNetworkConnected()) {
            //no internet connection
            webView.setVisibility(View.GONE);
            TextView noInternetConnection = rootView.findViewById(R.id.no_internet_connection);
            noInternetConnection.setVisibility(View.VISIBLE);
        }
        else progressBar.setVisibility(View.VISIBLE);

        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Flagging the error makes the onPageFinished that follows keep the WebView
                // hidden.
                error = true;
                TextView noInternetConnection = rootView.findViewById(R.id.no_internet_connection);
                noInternetConnection.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }

            // Request-based overload for newer API levels; the string overload below applies the
            // same rule on older ones.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url != null) {
                    // Returning false lets the WebView load the news URL itself; every other
                    // non-null URL opens externally.
                    if (url.equals(mOriginalUrlHttp) || url.equals(mOriginalUrlHttps))
                        return false;

                    // open all other pages (links, videos etc.) in a browser
                    openlink(url);

                    return true;
                }
                return false; // then it is not handled by default action
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    if (url.equals(mOriginalUrlHttp) || url.equals(mOriginalUrlHttps))
                        return false;


                    // open all other pages (links, videos etc.) in a browser
                    openlink(url);

                    return true;
                }
                return false; // then it is not handled by default action
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (!error) {
                    //check if view is attached to context
                    if (getView() != null) {

                        TextView noInternetConnection = rootView.findViewById(R.id.no_internet_connection);
                        noInternetConnection.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                    webView.setVisibility(View.VISIBLE);
                } else {
                    TextView noInternetConnection = rootView.findViewById(R.id.no_internet_connection);
                    noInternetConnection.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                }
            }
        });

        loadNewsUrl();

        return rootView;
    }

    /**
     * Acts only on reconnection. Clearing error before reloading lets the new page's
     * onPageFinished show the WebView again; a disconnect changes nothing.
     */
    public void networkStateUpdate(boolean isNetworkConnected) {

        if (isNetworkConnected) {
            error = false;
            if (webView != null)
                loadNewsUrl();
            else
                return;
        }
    }

    /**
     * Starts the getNews task from a new thread, then fetches the news page with jsoup on that
     * thread and posts an empty runnable to the UI thread.
     */
    public void getnewsJSoup() {
        final String newsUrl = SeaHelpDataManager.newsUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {

                new getNews().execute();

                try {
                    //fetch the news page
                    Jsoup.connect(newsUrl).get();


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    Log.d(TAG, "DONE");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Must run after webView is created, since it either loads the URL into it or hides it.
     */
    public void loadNewsUrl() {
        final String newsUrl = SeaHelpDataManager.newsUrl();

        //save url (to prevent intent to internet browser if
        //same url is used by loadUrl(url)
        if (newsUrl != null && newsUrl.startsWith("https://")) {
            mOriginalUrlHttps = newsUrl;
            mOriginalUrlHttp = newsUrl.replace("https://", "http://");
        } else if (newsUrl != null) {
            mOriginalUrlHttp = newsUrl;
            mOriginalUrlHttps = newsUrl.replace("http://", "https://");
        }
        Log.e(TAG, "loadNewsUrl "+newsUrl);

        // No news URL means there is nothing to show, so the WebView is hidden.
        if (newsUrl == null) {
            //news not available
            webView.setVisibility(View.GONE);
        }
        else
            webView.loadUrl(newsUrl);
    }

    /**
     * Location and GPS updates are not used by this screen.
     */
    @Override
    public void locationSettingUpdated() {

    }

    @Override
    public void updateGPSData(Location location) {

    }

    /**
     * Forwards network changes from the wrapper to networkStateUpdate.
     */
    @Override
    public void updateNetworkState(boolean isNetworkConnected) {
        networkStateUpdate(isNetworkConnected);
    }

    @Override
    public boolean onBackPressed() {
        return false; //not handled by this fragment
    }

    /**
     * Opens the URL with an ACTION_VIEW intent; needs the fragment's view to be attached for its
     * context.
     */
    public void openlink(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        getView().getContext().startActivity(i);
    }


}
