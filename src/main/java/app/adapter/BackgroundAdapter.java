/*
 * Binds wallpaper items to grid tiles and loads each tile's image lazily over HTTP. The first bind
 * of a position whose slot in bitmaps is still null sends a GET for AppPreferences.baseUrl plus
 * the item's image name through the shared client. On success the bytes are decoded into that slot
 * and only that position is rebound, so the second bind shows the bitmap and sends no request. The
 * selection mark compares each position with the position stored in AppPreferences, and refresh
 * rebinds every tile so each one reads that value again. getBitmap exposes the cache to callers.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.BackgroundItem;
import app.prefs.AppPreferences;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.veltatia.bangalivoicetypingkeyboard.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * The wallpaper grid: each tile loads its image from the wallpaper host once and keeps the
 * bitmap, and the stored selection is marked.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {

    public ArrayList<BackgroundItem> items;
    public Context context;
    public AppPreferences appPreferences;
    public AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Sized once from items in the constructor, with one slot per adapter position, so it only
     * lines up with items while that list keeps its length.
     */
    public Bitmap[] bitmaps;

    public BackgroundAdapter(ArrayList<BackgroundItem> items, Context context) {
        this.items = items;
        this.context = context;
        appPreferences = new AppPreferences(context);
        bitmaps = new Bitmap[items.size()];
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView selected;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_background);
            selected = itemView.findViewById(R.id.img_selected);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_background, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Read from the preferences on every bind, so a changed selection shows only after a
        // rebind, such as the one refresh triggers.
        holder.selected.setVisibility(position == appPreferences.getSelectBackgroundImagePosition() ? View.VISIBLE : View.GONE);
        holder.image.setImageBitmap(bitmaps[position]);
        // Before the download completes the tile is given a null bitmap and shows no image; a
        // filled slot skips the request on later binds and when views are recycled.
        if (bitmaps[position] == null) {
            client.get(AppPreferences.baseUrl + items.get(position).getImage(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // BitmapFactory returns null for bytes it cannot decode, which leaves the slot
                    // empty so a later bind asks the host again.
                    bitmaps[position] = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                    // Rebinding just this position reruns onBindViewHolder, which now finds the
                    // slot filled and sets the image.
                    notifyItemChanged(position);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request leaves the slot null, so the next bind of this position
                    // tries again.
                    error.printStackTrace();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null until the download for that position has decoded.
     */
    public Bitmap getBitmap(int position) {
        return bitmaps[position];
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
