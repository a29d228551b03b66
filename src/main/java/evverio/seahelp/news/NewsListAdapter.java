/*
 * Turns scraped news article HTML elements into list rows showing day, month, titles, tags and
 * text, plus a downloaded image. getView inflates a new row on every call and fills each view by
 * looking up classes and tags inside article i. It then starts DownloadImageTask with the row's
 * image and spinner. On the background thread the task fetches the bitmap and scales it to fit the
 * screen's shorter side. On the UI thread it shows the image and hides the spinner.
 */
package evverio.seahelp.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import evverio.seahelp.R;

import org.jsoup.select.Elements;

public class NewsListAdapter extends BaseAdapter {

    private static final String TAG = NewsListAdapter.class.getSimpleName();

    /**
     * May be null; getCount then reports an empty list.
     */
    private Elements articles;
    Context context;

    public NewsListAdapter(Context context, Elements articles) {
        this.articles = articles;
        this.context = context;
    }

    @Override
    public int getCount() {
        if(articles == null)
            return 0;
        else
            return articles.size();
    }

    @Override
    public Object getItem(int i) {
        return articles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

            //long time start
            long sTime = System.currentTimeMillis();

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.news_list_item, null);

            ProgressBar loadingCircle = view.findViewById(R.id.loading);

            // Tints the loading spinner with the app's primary colour.
            loadingCircle.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);

            //lock View item so the user doesn't click on it
            view.setEnabled(false);
            view.setOnClickListener(null);

            //views
            TextView day = view.findViewById(R.id.newsday);
            TextView month = view.findViewById(R.id.newsmonth);
            TextView h2 = view.findViewById(R.id.h2);
            TextView h1 = view.findViewById(R.id.h1);
            TextView tags = view.findViewById(R.id.tags);
            TextView article = view.findViewById(R.id.article);
            ImageView img = view.findViewById(R.id.slika);

            //elements
            Elements date_elm = articles.get(i).getElementsByClass("date");
            Elements month_elm = articles.get(i).getElementsByClass("month");
            Elements secondarytitle = articles.get(i).getElementsByClass("secondarytitle");
            Elements h2_elm = articles.get(i).getElementsByTag("h2");
            Elements tags_elm = articles.get(i).getElementsByClass("post_description");
            Elements article_elm = articles.get(i).getElementsByTag("p");
            Elements elem_img = articles.get(i).getElementsByTag("img");

            //add elements to views
            day.setText(date_elm.text());
            month.setText(month_elm.text());
            h2.setText(secondarytitle.text());
            // Needs an h2 with at least one child node, since first() gives null otherwise. The
            // secondary title is cut from the title attribute; for example, "Storm warning
            // Adriatic" minus "Adriatic" gives "Storm warning ".
            h1.setText(h2_elm.first().childNode(0).attr("title").replace(secondarytitle.text(), ""));
            String taglist = "";
            // Joins the child texts of the first post_description element with ", " and no
            // trailing separator; for example, children Safety and Weather give "Safety, Weather".
            for (int j = 0; j < tags_elm.get(0).children().size(); j++) {
                if (j+1 == tags_elm.get(0).children().size()) {
                    taglist += (tags_elm.get(0).children().get(j).ownText());
                    break;
                }
                taglist += (tags_elm.get(0).children().get(j).ownText() + ", ");
            }
            tags.setText(taglist);
            article.setText(article_elm.text());

            //download img from url
            new DownloadImageTask(img, loadingCircle)
                    .execute(elem_img.attr("src"));

            //long timeUsed
            long eTime = System.currentTimeMillis()-sTime;
            Log.d("TIME END", eTime+" ");

            return view;
    }



    /**
     * Keeps references to one row's image and spinner so the result lands in the row that started
     * it.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        ProgressBar load;

        public DownloadImageTask(ImageView bmImage, ProgressBar load) {
            this.bmImage = bmImage;
            this.load = load;
        }

        /**
         * Any failure to open or decode the stream is logged, and the bitmap stays null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                BitmapFactory.Options opt = new BitmapFactory.Options();

                mIcon11 = BitmapFactory.decodeStream(in, null, opt);
                in.close();


            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // A null bitmap skips scaling; onPostExecute then sets no image but still hides the
            // spinner.
            if (mIcon11==null) return null;
            return scaleDown(mIcon11, true);
        }

        /**
         * Runs on the UI thread, so the row's views can be touched here.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            bmImage.setVisibility(View.VISIBLE);
            load.setVisibility(View.INVISIBLE);
        }


        /**
         * Fits the image inside a square as wide as the screen's shorter side, keeping its aspect
         * ratio and never enlarging. On a 1080x1920 screen, a 2160x1080 image gives ratios 0.5 and
         * 1.0, so it becomes 1080x540. An 800x600 image gives ratios above 1 and is returned as it
         * is.
         */
        public Bitmap scaleDown(Bitmap realImage, boolean filter) {
            //get the dimensions of the device screen
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;



            float ratio = Math.min(
                    (float) Math.min(width, height) / realImage.getWidth(),
                    (float) Math.min(width, height) / realImage.getHeight());
            if (ratio < 1) {
                int width_2 = Math.round(ratio * realImage.getWidth());
                int height_2 = Math.round(ratio * realImage.getHeight());

                Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width_2,
                        height_2, filter);
                // The original is recycled only when createScaledBitmap returned a new instance,
                // because recycling a returned bitmap would break it.
                if (realImage != newBitmap) {
                    realImage.recycle();
                }
                return newBitmap;
            } else {
                return realImage;
            }
        }

    }

}
