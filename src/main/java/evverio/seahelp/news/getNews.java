/*
 * Fetches the news page in the background and selects its "articles" elements. It returns null
 * when no news URL is set or the fetch fails.
 */
package evverio.seahelp.news;

import android.os.AsyncTask;

import java.io.IOException;

import evverio.seahelp.data.SeaHelpDataManager;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class getNews extends AsyncTask<Void, Void, Elements> {

    Elements articles;

    @Override
    protected Elements doInBackground(Void... voids) {
        String url = SeaHelpDataManager.newsUrl();
        if (url!=null)
        try {
            articles = Jsoup.connect(url).get().select("articles");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return articles;
    }
}
