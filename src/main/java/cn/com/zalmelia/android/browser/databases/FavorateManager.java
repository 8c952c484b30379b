/*
 * Keeps favorite forums and favorite posts in two tables behind a content provider, and converts
 * between those rows and Forum and Posts objects. One shared instance holds a ContentResolver.
 * Single-item adds look the row up by its forum_id or post_id and then update or insert it. List
 * adds check each item with isExists and send all the updates and inserts as one applyBatch call.
 * Deletes match on the same id columns, and reads rebuild objects through setForum and setPosts.
 * The ContentValues builders and the cursor readers must agree on column names for a saved row to
 * read back.
 */
package cn.com.zalmelia.android.browser.databases;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public class FavorateManager {

	private final static String TAG = FavorateManager.class.getSimpleName();
	
	private Context mContext;
	private static FavorateManager mFavorateManager;
	
	/**
	 * Column that selects post rows in every query, update and delete here;
	 * getContentValues(Posts) writes the same name as the key.
	 */
	private static final String ID_POST_KEY = "post_id";
	
	/**
	 * Column that selects forum rows; it holds the forum's pid.
	 */
	private static final String ID_FORUM_KEY = "forum_id";
	
	/**
	 * Authority handed to applyBatch, so the list methods reach whichever provider is registered
	 * under it, while single-row methods go through each table's CONTENT_URI.
	 */
	private static final String CONTENT_PROVIDER = "cn.com.autoclub.android.browser.databases.contentprovider";
	
	private ContentResolver mCtntR;
	
	private FavorateManager(Context context){
		mContext = context;
		mCtntR = context.getContentResolver();		
	}
	
	/**
	 * Creates the instance on first use and then always returns it, so it keeps the resolver of
	 * the first Context passed and ignores the Context given in later calls.
	 */
	public static FavorateManager getInstance(Context context){
		if(mFavorateManager == null){
			mFavorateManager = new FavorateManager(context);		
		}
		return mFavorateManager;
	}
	
	/**
	 * Upserts one favorite forum keyed by its pid. With the starting values of -1 and null, it
	 * returns true only when the update touched at least one row or the insert gave back a Uri.
	 */
	public boolean addFavorateBbs(Forum forum){
		if(forum == null){
			return false;
		}
		int result = -1;
		Uri uri = null;
		Cursor c = null;
		
		try{
			String[] args = new String[]{ String.valueOf(forum.getPid()) };
			c = mCtntR.query(FavorateDB.FavorateBbsColumn.CONTENT_URI, null, ID_FORUM_KEY +" = ?", args, null);
			// A null cursor is treated as no existing row, so the forum is inserted.
			boolean isExists = (c != null && c.moveToFirst());
			if(isExists){
				// The update leaves out forum_id because the row is already selected by it.
				// Because modify_times is stamped anew, the forum moves to the top of the
				// newest-first listing.
				result = mCtntR.update(FavorateDB.FavorateBbsColumn.CONTENT_URI, getContentValuesWithoutId(forum), ID_FORUM_KEY +" = ?", args);
			}else{
				uri = mCtntR.insert(FavorateDB.FavorateBbsColumn.CONTENT_URI, getContentValues(forum));
			}			
		}finally{
			if(c != null){
				c.close();				
			}
		}
		
		return (result > 0 || uri != null);
	}
	
	/**
	 * Returns false for a null or empty list without touching the provider. Each forum costs one
	 * isExists query before the batch is sent, so the update-or-insert choice reflects the table
	 * before any item of this batch runs. For example, a list holding the same unsaved pid twice
	 * yields two inserts.
	 */
	public boolean addFavorateBbsList(List<Forum> bbsList){		
		if(bbsList != null && !bbsList.isEmpty()){
			Cursor c = null;
			try{
				ArrayList<ContentProviderOperation> ops = null;
				try {
					ops = new ArrayList<ContentProviderOperation>(bbsList.size());
					// existing favorites are updated, new ones inserted
					for(Forum forum : bbsList){
						if(isExists(forum)){
							String selection = ID_FORUM_KEY +" = ?";
							ops.add(ContentProviderOperation.newUpdate(FavorateDB.FavorateBbsColumn.CONTENT_URI)
									.withSelection(selection, new String[]{ String.valueOf(forum.getPid()) })
									.withValues(getContentValuesWithoutId(forum)).build());
							continue;
						}
						ops.add(ContentProviderOperation.newInsert(FavorateDB.FavorateBbsColumn.CONTENT_URI)
								  .withValues(getContentValues(forum)).build());
					}
					
					// The result array holds one entry per operation, and only its length is
					// logged.
					ContentProviderResult[] results = mCtntR.applyBatch(CONTENT_PROVIDER, ops);
					Logs.d(TAG, "addFavorateBbsList result:"+ (results == null ? 0 : results.length));
					
					// True means only that applyBatch returned; the counts inside the results are
					// not checked.
					return true;
				} catch (Exception e) {
					// Any exception while building or applying the batch ends here, and the method
					// falls through to return false.
					e.printStackTrace();
				}
				
				return false;
			}finally{
				if(c != null){
					c.close();
				}
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Same upsert as addFavorateBbs, keyed by the post id in the post_id column.
	 */
	public boolean addFavoratePost(Posts post){
		if(post == null){
			return false;
		}
		int result = -1;
		Uri uri = null;
		Cursor c = null;
		try{
			String[] args = new String[]{ String.valueOf(post.getId()) };
			c = mCtntR.query(FavorateDB.FavoratePostColumn.CONTENT_URI, null, ID_POST_KEY +" = ?", args, null);
			if(c.moveToFirst()){
				result = mCtntR.update(FavorateDB.FavoratePostColumn.CONTENT_URI, getContentValuesWithoutId(post), ID_POST_KEY +" = ?", args);
			}else{
				uri = mCtntR.insert(FavorateDB.FavoratePostColumn.CONTENT_URI, getContentValues(post));
			}			
		}finally{
			if(c != null){
				c.close();				
			}
		}
		
		return  result > 0 || uri != null;
	}
	
	// Reports true once the batch is applied, false on any exception.
	public boolean addFavoratePostList(List<Posts> posts){		
		Cursor c = null;
		try{
			ArrayList<ContentProviderOperation> ops = null;
			try {
				// A null list throws here and is caught below, which returns false; an empty list
				// still reaches applyBatch with no operations.
				ops = new ArrayList<ContentProviderOperation>(posts.size());
				for(Posts post : posts){
					if(isExists(post)){
						String selection = ID_POST_KEY +" = ?";
						ops.add(ContentProviderOperation.newUpdate(FavorateDB.FavoratePostColumn.CONTENT_URI)
								.withSelection(selection, new String[]{ String.valueOf(post.getId()) })
								.withValues(getContentValuesWithoutId(post)).build());
						continue;
					}
					ops.add(ContentProviderOperation.newInsert(FavorateDB.FavoratePostColumn.CONTENT_URI)
							  .withValues(getContentValues(post)).build());
				}
				
				ContentProviderResult[] results = mCtntR.applyBatch(CONTENT_PROVIDER, ops);
				Logs.d(TAG, "addFavoratePostList result:"+ (results == null ? 0 : results.length));
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return false;
		}finally{
			if(c != null){
				c.close();
			}
		}
	}
	
	/**
	 * Removes every row whose forum_id equals the pid. It returns true for any non-null forum,
	 * even when no row matched, because the deleted count is discarded.
	 */
	public boolean deleteFavorateBbs(Forum forum){
		if(forum == null){
			return false;
		}
		
		mCtntR.delete(FavorateDB.FavorateBbsColumn.CONTENT_URI, ID_FORUM_KEY +" = ?", new String[]{ String.valueOf(forum.getPid()) });
		return true;
	}
	
	/**
	 * Null entries are skipped. A null list throws inside the try and ends in the catch, which
	 * returns false. Otherwise true once applyBatch returns.
	 */
	public boolean deleteFavorateBbsList(List<Forum> forum){
		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(forum.size());
			for(Forum tmpForum : forum){
				if(tmpForum != null){
					ops.add(ContentProviderOperation.newDelete(FavorateDB.FavorateBbsColumn.CONTENT_URI)
							.withSelection(ID_FORUM_KEY +" = ?", new String[]{ String.valueOf(tmpForum.getPid()) }).build());
				}
			}
			ContentProviderResult[] results = mCtntR.applyBatch(CONTENT_PROVIDER, ops);
			Logs.d(TAG, "deleteFavorateBbsList result:"+ (results == null ? 0 : results.length));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Removes the rows matching the post id and, like the forum delete, returns true whatever the
	 * row count.
	 */
	public boolean deleteFavoratePost(Posts post){
		if(post == null){
			return false;
		}
		
		mCtntR.delete(FavorateDB.FavoratePostColumn.CONTENT_URI, ID_POST_KEY +" = ?", new String[]{ String.valueOf(post.getId()) });
		return true;
	}
	
	/**
	 * Same behavior as the forum list delete: null entries are skipped and true is returned once
	 * the batch is applied.
	 */
	public boolean deleteFavoratePostList(List<Posts> posts){
		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(posts.size());
			for(Posts tmpPost : posts){
				if(tmpPost != null){
					ops.add(ContentProviderOperation.newDelete(FavorateDB.FavoratePostColumn.CONTENT_URI)
							.withSelection(ID_POST_KEY +" = ?", new String[]{ String.valueOf(tmpPost.getId()) }).build());
				}
			}
			ContentProviderResult[] results = mCtntR.applyBatch(CONTENT_PROVIDER, ops);
			Logs.d(TAG, "deleteFavoratePostList result:"+ (results == null ? 0 : results.length));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the first matching favorite forum, or null when nothing matches or the query gives
	 * no cursor. String.valueOf turns a null id into the text "null", which is then bound as the
	 * selection argument.
	 */
	public Forum getFavorateBbs4Id(String id){
		Forum ret = null;
		Cursor cursor = null;
		try{
			cursor = mCtntR.query(FavorateDB.FavorateBbsColumn.CONTENT_URI, null, ID_FORUM_KEY +" = ?", new String[]{ String.valueOf(id) }, null);
			if(cursor != null && cursor.moveToFirst()){
				ret = new Forum();
				setForum(cursor, ret);
			}
		}finally{
			if(cursor != null){
				cursor.close();				
			}
		}
		return ret;		
	}
	
	public List<Forum> getFavorateBbsList4Size(int size){
		// The limit rides on the sort clause: size 5 gives "modify_times DESC Limit 5". Zero or a
		// negative size returns all rows, still newest first.
		String limitStr = size > 0 ? " Limit "+ size : "";
		String sortOrder = "modify_times"+" DESC"+ limitStr;
		List<Forum> ret = new ArrayList<Forum>();
		Cursor cursor = mCtntR.query(FavorateDB.FavorateBbsColumn.CONTENT_URI, null, null, null, sortOrder);
		
		try{
			while (cursor.moveToNext()) {
				Forum forum = new Forum();
				setForum(cursor, forum);
				ret.add(forum);
			}
		}catch(NullPointerException e){
			Log.e(TAG, "GET BBS ERROR : " + e);
		}finally{
			if(cursor != null){
				cursor.close();				
			}
		}
		return ret;		
	}
	
	public List<Forum> getFavorateBbsList(){
		return getFavorateBbsList4Size(0);
	}
	
	/**
	 * Returns the first post row matching the id, or null when no row matches.
	 */
	public Posts getFavoratePost4Id(String id){
		Posts ret = null;
		
		Cursor cursor = mCtntR.query(FavorateDB.FavoratePostColumn.CONTENT_URI, null, ID_POST_KEY +" = ?", new String[]{ String.valueOf(id) }, null);
		if(cursor.moveToFirst()){
			ret = new Posts();
			setPosts(ret, cursor);
		}
		cursor.close();
		return ret;		
	}
	
	public List<Posts> getFavoratePostList(){
		return getFavoratePostList4Size(0);
	}
	
	/**
	 * Unlike the forum listing, the sort clause stays null when size is not positive, so rows come
	 * in the provider's default order. Size 3 gives "modify_times DESC Limit 3".
	 */
	public List<Posts> getFavoratePostList4Size(int size){
		
		List<Posts> ret = new ArrayList<Posts>();
		String sortOrder = null;
		
		if(size > 0){
			sortOrder = "modify_times"+" DESC"+" Limit "+ size;
		}
		Cursor cursor = mCtntR.query(FavorateDB.FavoratePostColumn.CONTENT_URI, null, null, null, sortOrder);
		try{
			
			while (cursor.moveToNext()) {
				Posts posts = new Posts();
				setPosts(posts, cursor);
				ret.add(posts);
			}
		}catch(NullPointerException e){
			Log.e(TAG, "GET POSTS ERROR : " + e);
		}finally{
			if(cursor != null){
				cursor.close();				
			}
		}
		
		return ret;		
	}
	
	/**
	 * Reports whether any row carries this pid, and a null cursor counts as absent.
	 * addFavorateBbsList calls it once per forum to choose between update and insert.
	 */
	public boolean isExists(Forum forum){
		Cursor cursor = null;
		try{
			cursor = mCtntR.query(FavorateDB.FavorateBbsColumn.CONTENT_URI, null, ID_FORUM_KEY +" = ?", new String[]{ String.valueOf(forum.getPid()) }, null);
			if(cursor == null){
				return false;
			}
			
			if(cursor.getCount() > 0){
				return true;
			}
		}finally{
			if(cursor != null){
				cursor.close();				
			}
		}
		return false;
	}
	
	/**
	 * Same check for posts, used by addFavoratePostList.
	 */
	public boolean isExists(Posts posts){
		Cursor cursor = null;
		try{
			cursor = mCtntR.query(FavorateDB.FavoratePostColumn.CONTENT_URI, null, ID_POST_KEY +" = ?", new String[]{ String.valueOf(posts.getId()) }, null);
			if(cursor == null){
				return false;
			}
			
			if(cursor.getCount() > 0){
				return true;
			}
		}finally{
			if(cursor != null){
				cursor.close();				
			}
		}
		return false;
	}
	
	/**
	 * Returns null when the pid is empty, whichever flag is passed. Otherwise it stamps
	 * modify_times with the current time, which is the column the forum listings sort on.
	 * withoutId drops forum_id so that an update does not rewrite the key it selects on.
	 */
	private ContentValues getContentValues(Forum forum, boolean withoutId){
		
		ContentValues values = new ContentValues();
		
		if(TextUtils.isEmpty(forum.getPid())){
			return null;
		}
		
		values.put("modify_times", System.currentTimeMillis());
		
		if(!withoutId){
			values.put("forum_id", forum.getPid());			
		}
		
		values.put("forum_log_url", forum.getLogo());
		values.put("forum_title", forum.getPname());
		values.put("forum_today_post", forum.getTodayPostCount());
		values.put("forum_summary", forum.getLatestTopicTitle());
		values.put("collect_id", forum.getCollectId());
		
		
		return values;
	}
	
	/**
	 * Each column name read here must match one written by getContentValues(Forum); getColumnIndex
	 * returns -1 for a name the cursor lacks.
	 */
	private void setForum(Cursor cursor, Forum forum){
		
		forum.setTime(cursor.getLong(cursor.getColumnIndex("modify_times")));
		forum.setPname(cursor.getString(cursor.getColumnIndex("forum_title")));
		forum.setPid(cursor.getString(cursor.getColumnIndex("forum_id")));
		forum.setCollectId(cursor.getString(cursor.getColumnIndex("collect_id")));
		forum.setTodayPostCount(cursor.getInt(cursor.getColumnIndex("forum_today_post")));
		forum.setLatestTopicTitle(cursor.getString(cursor.getColumnIndex("forum_summary")));
		forum.setLogo(cursor.getString(cursor.getColumnIndex("forum_log_url")));
	}
	
	private ContentValues getContentValues(Forum forum){
		return getContentValues(forum, false);
	}
	
	private ContentValues getContentValuesWithoutId(Forum forum){
		return getContentValues(forum, true);
	}
	
	/**
	 * Column names must match those written by getContentValues(Posts), including the spellings
	 * "nike_name" and "last_post_At".
	 */
	private void setPosts(Posts posts, Cursor cursor){
		
		posts.setTitle(cursor.getString(cursor.getColumnIndex("post_title")));
		posts.setId(cursor.getString(cursor.getColumnIndex("post_id")));
		posts.setCollectId(cursor.getString(cursor.getColumnIndex("collect_id")));
		posts.setCreateAt(cursor.getLong(cursor.getColumnIndex("create_at")));
		posts.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
		posts.setLastReplyTimeStamp(cursor.getLong(cursor.getColumnIndex("last_post_At")));
		posts.setLittlePicUrl(cursor.getString(cursor.getColumnIndex("image_url")));
		posts.setReplyNum(cursor.getInt(cursor.getColumnIndex("reply_count")));
		posts.setNickName(cursor.getString(cursor.getColumnIndex("nike_name")));
		posts.setViewNum(cursor.getInt(cursor.getColumnIndex("view_count")));
		posts.setSupportNum(cursor.getInt(cursor.getColumnIndex("up")));
		posts.setOpposeNum(cursor.getInt(cursor.getColumnIndex("down")));
	}
	
	/**
	 * Returns null only when the id is empty and the id is to be included, so the withoutId form
	 * always returns values. No modify_times value is written here.
	 */
	private ContentValues getContentValues(Posts posts, boolean withoutId){
		
		ContentValues values = new ContentValues();
		
		if(TextUtils.isEmpty(posts.getId()) && !withoutId){
			return null;
		}
		
		if(!withoutId){
			values.put("post_id", posts.getId());
		}
		
		values.put("collect_id", posts.getCollectId());
		values.put("post_title", posts.getTitle());
		values.put("create_at", posts.getCreateAt());
		values.put("down", posts.getOpposeNum());
		values.put("flag", posts.getFlag());
		values.put("image_url", posts.getLittlePicUrl());
		values.put("last_post_At", posts.getLastReplyTimeStamp());
		values.put("nike_name", posts.getNickName());
		values.put("reply_count", posts.getReplyNum());
		values.put("up", posts.getSupportNum());
		values.put("view_count", posts.getViewNum());
		
		return values;
	}
	
	/**
	 * Insert form, which includes post_id.
	 */
	private ContentValues getContentValues(Posts posts){
		return getContentValues(posts, false);
	}
	
	/**
	 * Update form, which omits post_id because the update already selects the row by it.
	 */
	private ContentValues getContentValuesWithoutId(Posts posts){
		return getContentValues(posts, true);
	}
}
