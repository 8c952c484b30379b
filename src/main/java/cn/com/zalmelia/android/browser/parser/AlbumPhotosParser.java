/*
 * Parses a page of an album's photos into PhotoGraph objects carrying small and big image URLs,
 * storing the total and the page number in the inherited fields.
 */
package cn.com.zalmelia.android.browser.parser;

import cn.com.zalmelia.android.browser.model.PhotoGraph;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumPhotosParser extends BaseParser {

	public List<PhotoGraph> parseAlbumPhotos(JSONObject root) {
		List<PhotoGraph> list = null;
		try{
			if(isError(root)) {
				return null;
			}

			totalSize = root.optInt(TOTAL_LABEL);
			curPage = root.optInt(PAGENO_LABEL);
			long albumId = root.optLong(ALBUMID_LABEL);
			String name = root.optString(ALBUMNAME_LABEL);
			JSONArray ja = root.optJSONArray(DATA_LABEL);
			if(ja != null) {
				list = new ArrayList<PhotoGraph>();

				for(int i = 0; (i < ja.length()); i++) {
					// The album id and name from the root go on every photo; a non-object entry
					// gives a null jo, the call on it throws, and the photos built so far are
					// returned.
					JSONObject jo = ja.optJSONObject(i);

					PhotoGraph bean = new PhotoGraph();
					bean.setAlbumId(albumId);
					bean.setAlbumName(name);
					bean.setSmallUrl(jo.optString(URLSMALL_LABEL));
					bean.setBigUrl(jo.optString(URLBIG_LABEL));
					list.add(bean);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return list;
	}
}
