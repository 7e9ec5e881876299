/*
 * Task that builds a list of ImageBucket objects through AlbumHelper using the Context it was
 * given, returning that list, or null when there is no Context or loading throws.
 */
package com.brivazo.im.task.biz;

import android.content.Context;

import com.brivazo.im.adapter.album.AlbumHelper;
import com.brivazo.im.adapter.album.ImageBucket;
import com.brivazo.im.task.MAsyncTask;

import java.util.List;

public class LoadAlbumData extends MAsyncTask {
	
	private Context context = null;
	
	public LoadAlbumData(Context cxt) {
		this.context = cxt;
	}
	

	@Override
	public int getTaskType() {
		return 4;
	}
	
	@Override
	public Object doTask() {
		  List<ImageBucket> list = null;
		try {
            // A null Context skips the helper entirely and returns null.
            if (context != null) {
				list = AlbumHelper.getHelper(context).getImagesBucketList(true);
			}
		} catch (Exception e) {

			// Any failure is printed and null is returned.
			e.printStackTrace();
		}
		return list;
	}

}
