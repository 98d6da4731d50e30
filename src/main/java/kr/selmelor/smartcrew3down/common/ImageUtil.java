package kr.selmelor.smartcrew3down.common;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	private static final int THUMBNAIL_SIZE = 512;

	/** A frame of the video, at most THUMBNAIL_SIZE on its longer side; null when none can be read. */
	public static Bitmap getThumbnailForVideo(String path) {
		try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
			retriever.setDataSource(path);
			Bitmap frame = retriever.getFrameAtTime();
			if (frame == null) {
				return null;
			}
			float scale = (float) THUMBNAIL_SIZE / Math.max(frame.getWidth(), frame.getHeight());
			if (scale >= 1) {
				return frame;
			}
			return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes the bitmap to the path, in the format its suffix names. False when there is nothing to write or it fails. */
	public static boolean saveBitmapWithFilePathSuffix(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(format(path), 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** PNG for ".png", WEBP for ".webp", JPEG otherwise. */
	static Bitmap.CompressFormat format(String path) {
		String lower = path.toLowerCase();
		if (lower.endsWith(".png")) {
			return Bitmap.CompressFormat.PNG;
		}
		return lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
	}
}
