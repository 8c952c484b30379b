/*
 * Backs a draggable grid of photos, each item a URL string in a caller-supplied list that the
 * adapter reorders in place. Bitmaps load asynchronously, and each image view is tagged with its
 * URL so that the shared callback can find the right cell when loading ends. The delete icon
 * removes nothing itself: it posts a BBSPhotoDelEvent with the adapter's type and the cell
 * position on the event bus. Drag moves arrive through reorderElements and swapElements, which
 * permute the list and refresh the grid.
 */
package cn.com.zalmelia.android.browser.module.bbs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.event.BBSPhotoDelEvent;
import cn.com.zalmelia.android.browser.module.common.AsyncImageLoader;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.draggridview.DraggableAdapter;
import cn.com.zalmelia.android.common.widget.draggridview.DynamicGridView;

import java.util.HashMap;
import java.util.List;

public class AddPhotoGridViewAdapter extends BaseAdapter implements DraggableAdapter {


    public class Holder {
        ImageView image;
        ImageView del;
    }


    private static final String TAG = AddPhotoGridViewAdapter.class.getSimpleName();
    protected final int INVALID_ID = -1;

    private Context context;
    private List<String> photoList = null;
    /**
     * Maps each URL to its index when loaded, giving getItemId an id that stays fixed while items
     * are dragged; a repeated URL keeps one entry, the later index.
     */
    HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
    private DynamicGridView mGridView = null;
    private AsyncImageLoader mImageLoader = null;

    /**
     * Passed unchanged in every delete event so that listeners can tell which grid posted it.
     */
    private int type = -1;

    public AddPhotoGridViewAdapter(Context context, DynamicGridView gridView, List<String> photoList, int type) {
        this.context = context;
        this.mGridView = gridView;
        this.photoList = photoList;
        this.type = type;
        for (int i = 0; i < photoList.size(); i++) {
            mIdMap.put(photoList.get(i), i);
        }
        mImageLoader = new AsyncImageLoader(context);
    }

    public List<String> getPhotos() {
        return photoList;
    }

    public void resetPhotoList(List<String> photoList) {
        this.photoList = photoList;
        for (int i = 0; i < photoList.size(); i++) {
            mIdMap.put(photoList.get(i), i);
        }
    }

    @Override
    public int getCount() {
        return photoList == null ? 0:photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return (photoList == null || photoList.isEmpty()) ? null : photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        long itemId = 0;
        // Positions outside the id map get INVALID_ID; otherwise the id is the URL's index when
        // first mapped, e.g. a URL loaded at 0 and dragged to 2 still reports 0.
        if (position < 0 || position >= mIdMap.size()) {
            itemId = INVALID_ID;
        } else {
            Object item = getItem(position);
            itemId = mIdMap.get((String) item);
        }
        return itemId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_photo_board_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.add_photo_board_item_image);
            holder.del = (ImageView) convertView.findViewById(R.id.add_photo_board_item_del);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // A recycled cell still shows its previous photo, so it is blanked until the new
            // bitmap arrives.
            holder.image.setImageBitmap(null);
        }

        String url = photoList.get(position);
        // Tagging the view with its URL lets the callback find it later; rebinding a recycled cell
        // replaces the tag, so a late bitmap for the old URL is not drawn into it.
        holder.image.setTag(url);
        mImageLoader.loadBitmap(url, callback);

        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the cell is bound; each bind installs a new listener,
                // so the listener follows the cell's current position.
                BusProvider.getEventBusInstance().post(new BBSPhotoDelEvent(type, position));
            }
        });

        return convertView;
    }

    AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                // Looks the view up by URL instead of holding a reference, so nothing is drawn if
                // no cell in the grid carries that URL any more.
                ImageView imageView = (ImageView) mGridView.findViewWithTag(imageUrl);
                if (imageView != null) {
                    imageView.setImageBitmap(imageDrawable);
                }
            }
    };

    @Override
    public void reorderElements(int originalPosition, int newPosition) {
        List<String> objects = photoList;
        String originalObject = objects.get(originalPosition);
        // Shifts every item between the two positions one step toward the old slot and drops the
        // moved item at newPosition: for [a,b,c,d], moving 1 to 3 walks i=3,2,1 and gives
        // [a,c,d,b], while moving 3 to 1 walks i=1,2,3 and gives [a,d,b,c].
        int direction = (newPosition < originalPosition) ? 1 : -1;
        int end = originalPosition + direction;

        int i = newPosition;
        while (i != end) {
            String tmpObject = objects.get(i);
            objects.set(i, originalObject);
            originalObject = tmpObject;

            i += direction;
        }
        notifyDataSetChanged();
    }

    @Override
    public void swapElements(int indexOne, int indexTwo) {
        List<String> objects = photoList;
        String objectOne = objects.get(indexOne);
        objects.set(indexOne, objects.get(indexTwo));
        objects.set(indexTwo, objectOne);

        notifyDataSetChanged();
    }
}
