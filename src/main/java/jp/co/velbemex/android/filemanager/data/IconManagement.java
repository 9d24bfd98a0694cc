/*
 * Loads every icon the file list draws once from app resources and hands out those same Drawable
 * instances for all entries. getFileIcon picks the normal-state icon for a FileInfo and defers to
 * getTouchIcon for selected entries. Both pickers first test bookmark status through
 * BookmarkControl, then use a file's MIME type from MimeTypes or a folder's type from FileInfo.
 * getIconById returns the cached drawable for a resource id, and freeImage releases them all,
 * leaving every field null, so it belongs after the last lookup.
 */
package jp.co.velbemex.android.filemanager.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.velbemex.android.filemanager.bookmark.BookmarkControl;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.lanvebex.android.smartcopy.R;

public class IconManagement {
	// member
	private Drawable mFileIcon;
	/**
	 * These are the normal-state icons; the matching Selected fields below are the highlighted
	 * versions that getTouchIcon returns.
	 */
	private Drawable mDefaultFolderIcon;
	private Drawable mMusicFolderIcon;
	private Drawable mMovieFolderIcon;
	private Drawable mPictureFolderIcon;
	private Drawable mMusicIcon;
	private Drawable mMovieIcon;
	private Drawable mArchiveIcon;
	private Drawable mImageIcon;
	private Drawable mFileIconSelected;
	private Drawable mFolderIconSelected;
	private Drawable mMusicFolderIconSelected;
	private Drawable mMovieFolderIconSelected;
	private Drawable mPictureFolderIconSelected;
	private Drawable mMusicIconSelected;
	private Drawable mMovieIconSelected;
	private Drawable mArchiveIconSelected;
	private Drawable mImageIconSelected;
	/**
	 * Flick-control images, which this class only loads, releases and returns through its getters
	 * and getIconById.
	 */
	private Drawable mflick_center_decided;
	private Drawable mflick_center_normal;
	private Drawable mflick_ctr_decided2;
	private Drawable mflick_ctr_decided;
	private Drawable mflick_ctr_normal2;
	private Drawable mflick_ctr_normal;

	// bookmark icon
	private Drawable mBookmarkFolderBack;
	/**
	 * The bookmark icons are returned whenever BookmarkControl reports the entry as bookmarked,
	 * ahead of any MIME or folder-type match.
	 */
	private Drawable mBookmarkFolderSelected;
	private Drawable mBookmarkFileBlack;
	private Drawable mBookmarkFileSelected;

	/**
	 * Check-mark images, reachable only through getIconById.
	 */
	private Drawable mCheckOn;
	private Drawable mCheckOff;

	/**
	 * Used only by loadImage to reach resources; the icon pickers take their own context for the
	 * bookmark lookup.
	 */
	private Context mContext;

	/**
	 * MimeType
	 */
	protected MimeTypes mMimeTypes;

	/**
	 * @brief default construction
	 */
	public IconManagement(Context aContext, MimeTypes aMimeTypes) {
		// Both fields are assigned before loadImage runs, because it reads mContext and the
		// pickers later need mMimeTypes.
		mMimeTypes = aMimeTypes;
		mContext = aContext;
		loadImage();
	}

	/**
	 * @brief init image
	 */
	private void loadImage() {
		// default icon
		mFileIcon = mContext.getResources().getDrawable(
				R.drawable.file_doc_black);
		// Each Resources.getDrawable call yields one instance that this class hands to every
		// caller. A state, bounds or alpha change made on it by one row is therefore seen wherever
		// it is drawn.
		mDefaultFolderIcon = mContext.getResources().getDrawable(
				R.drawable.folder_black);
		// setting for icon select, from type
		mMusicFolderIcon = mContext.getResources().getDrawable(
				R.drawable.folder_music_black);
		mMovieFolderIcon = mContext.getResources().getDrawable(
				R.drawable.folder_movie_black);
		mPictureFolderIcon = mContext.getResources().getDrawable(
				R.drawable.folder_picture_black);
		mMusicIcon = mContext.getResources().getDrawable(
				R.drawable.file_music_black);
		mMovieIcon = mContext.getResources().getDrawable(
				R.drawable.file_movie_black);
		mArchiveIcon = mContext.getResources().getDrawable(
				R.drawable.file_arc_black);
		mImageIcon = mContext.getResources().getDrawable(
				R.drawable.file_pic_black);

		// selected
		mFileIconSelected = mContext.getResources().getDrawable(
				R.drawable.file_doc_black_decided);
		mFolderIconSelected = mContext.getResources().getDrawable(
				R.drawable.folder_black_decided);
		// setting for icon select, from type
		mMusicFolderIconSelected = mContext.getResources().getDrawable(
				R.drawable.folder_music_black_dicided);
		mMovieFolderIconSelected = mContext.getResources().getDrawable(
				R.drawable.folder_movie_black_dicided);
		mPictureFolderIconSelected = mContext.getResources().getDrawable(
				R.drawable.folder_picture_black_dicided);
		mMusicIconSelected = mContext.getResources().getDrawable(
				R.drawable.file_music_black_decided);
		mMovieIconSelected = mContext.getResources().getDrawable(
				R.drawable.file_movie_black_decided);
		mArchiveIconSelected = mContext.getResources().getDrawable(
				R.drawable.file_arc_black_decided);
		mImageIconSelected = mContext.getResources().getDrawable(
				R.drawable.file_pic_black_decided);

		// flick
		mflick_center_decided = mContext.getResources().getDrawable(
				R.drawable.flick_center_decided);
		mflick_center_normal = mContext.getResources().getDrawable(
				R.drawable.flick_center_normal);
		mflick_ctr_decided2 = mContext.getResources().getDrawable(
				R.drawable.flick_ctr_decided2);
		mflick_ctr_decided = mContext.getResources().getDrawable(
				R.drawable.flick_ctr_decided);
		mflick_ctr_normal2 = mContext.getResources().getDrawable(
				R.drawable.flick_ctr_normal2);
		mflick_ctr_normal = mContext.getResources().getDrawable(
				R.drawable.flick_ctr_normal);

		// for bookmark icon
		mBookmarkFolderBack = mContext.getResources().getDrawable(
				R.drawable.fav_folder_yellow);
		mBookmarkFolderSelected = mContext.getResources().getDrawable(
				R.drawable.fav_folder_yellow_decided);
		mBookmarkFileBlack = mContext.getResources().getDrawable(
				R.drawable.file_fav_black);
		mBookmarkFileSelected = mContext.getResources().getDrawable(
				R.drawable.file_fav_black_decided);

		// for check mark
		mCheckOn = mContext.getResources().getDrawable(
				R.drawable.check_on);
		mCheckOff = mContext.getResources().getDrawable(
				R.drawable.check_off);
	}

	/**
	 * setCallback(null) detaches each drawable from the View it was last attached to, so the
	 * cached icons no longer hold views; each field is then nulled. Afterward every getter,
	 * getIconById and both icon pickers return null, so call this once, after the last lookup.
	 */
	public void freeImage() {
		mFileIcon.setCallback(null);
		mDefaultFolderIcon.setCallback(null);
		mMusicFolderIcon.setCallback(null);
		mMovieFolderIcon.setCallback(null);
		mPictureFolderIcon.setCallback(null);
		mMusicIcon.setCallback(null);
		mMovieIcon.setCallback(null);
		mArchiveIcon.setCallback(null);
		mImageIcon.setCallback(null);
		mFileIconSelected.setCallback(null);
		mFolderIconSelected.setCallback(null);
		mMusicFolderIconSelected.setCallback(null);
		mMovieFolderIconSelected.setCallback(null);
		mPictureFolderIconSelected.setCallback(null);
		mMusicIconSelected.setCallback(null);
		mMovieIconSelected.setCallback(null);
		mArchiveIconSelected.setCallback(null);
		mImageIconSelected.setCallback(null);
		mflick_center_decided.setCallback(null);
		mflick_center_normal.setCallback(null);
		mflick_ctr_decided2.setCallback(null);
		mflick_ctr_decided.setCallback(null);
		mflick_ctr_normal2.setCallback(null);
		mflick_ctr_normal.setCallback(null);
		mBookmarkFolderBack.setCallback(null);
		mBookmarkFolderSelected.setCallback(null);
		mBookmarkFileBlack.setCallback(null);
		mBookmarkFileSelected.setCallback(null);

		mFileIcon = null;
		mDefaultFolderIcon = null;
		mMusicFolderIcon = null;
		mMovieFolderIcon = null;
		mPictureFolderIcon = null;
		mMusicIcon = null;
		mMovieIcon = null;
		mArchiveIcon = null;
		mImageIcon = null;
		mFileIconSelected = null;
		mFolderIconSelected = null;
		mMusicFolderIconSelected = null;
		mMovieFolderIconSelected = null;
		mPictureFolderIconSelected = null;
		mMusicIconSelected = null;
		mMovieIconSelected = null;
		mArchiveIconSelected = null;
		mImageIconSelected = null;
		mflick_center_decided = null;
		mflick_center_normal = null;
		mflick_ctr_decided2 = null;
		mflick_ctr_decided = null;
		mflick_ctr_normal2 = null;
		mflick_ctr_normal = null;
		mBookmarkFolderBack = null;
		mBookmarkFolderSelected = null;
		mBookmarkFileBlack = null;
		mBookmarkFileSelected = null;

		// The check marks are detached and nulled here as well, so getIconById also returns null
		// for them.
		mCheckOn.setCallback(null);
		mCheckOff.setCallback(null);

		mCheckOn = null;
		mCheckOff = null;

		// This is only a request; the runtime decides whether a collection runs.
		System.gc();
	}

	/**
	 * The bookmark getters return the shared cached instances, or null after freeImage.
	 */
	public Drawable get_BookmarkFolderBack() {
		return mBookmarkFolderBack;
	}

	public Drawable get_BookmarkFolderSelected() {
		return mBookmarkFolderSelected;
	}

	public Drawable get_BookmarkFileBlack() {
		return mBookmarkFileBlack;
	}

	public Drawable get_BookmarkFileSelected() {
		return mBookmarkFileSelected;
	}

	public Drawable get_flick_center_decided() {
		return mflick_center_decided;
	}

	public Drawable get_flick_center_normal() {
		return mflick_center_normal;
	}

	public Drawable get_flick_ctr_decided2() {
		return mflick_ctr_decided2;
	}

	public Drawable get_flick_ctr_decided() {
		return mflick_ctr_decided;
	}

	public Drawable get_flick_ctr_normal2() {
		return mflick_ctr_normal2;
	}

	public Drawable get_flick_ctr_normal() {
		return mflick_ctr_normal;
	}

	/**
	 * Maps a drawable resource id to the instance loadImage cached for it, so repeated calls
	 * return the same object. An id not listed, such as any other resource, leaves ret null.
	 */
	public Drawable getIconById(int aIconId) {
		Drawable ret = null;
		switch (aIconId) {
		case R.drawable.check_off:
			ret = mCheckOff;
			break;
		case R.drawable.check_on:
			ret = mCheckOn;
			break;
		case R.drawable.file_arc_black:
			ret = mArchiveIcon;
			break;
		case R.drawable.file_arc_black_decided:
			ret = mArchiveIconSelected;
			break;
		case R.drawable.file_doc_black:
			ret = mFileIcon;
			break;
		case R.drawable.file_doc_black_decided:
			ret = mFileIconSelected;
			break;
		case R.drawable.file_fav_black:
			ret = mBookmarkFileBlack;
			break;
		case R.drawable.file_fav_black_decided:
			ret = mBookmarkFileSelected;
			break;
		case R.drawable.file_movie_black:
			ret = mMovieIcon;
			break;
		case R.drawable.file_movie_black_decided:
			ret = mMovieIconSelected;
			break;
		case R.drawable.file_music_black:
			ret = mMusicIcon;
			break;
		case R.drawable.file_music_black_decided:
			ret = mMusicIconSelected;
			break;
		case R.drawable.file_pic_black:
			ret = mImageIcon;
			break;
		case R.drawable.file_pic_black_decided:
			ret = mImageIconSelected;
			break;
		case R.drawable.flick_center_decided:
			ret = mflick_center_decided;
			break;
		case R.drawable.flick_center_normal:
			ret = mflick_center_normal;
			break;
		case R.drawable.flick_ctr_decided:
			ret = mflick_ctr_decided;
			break;
		case R.drawable.flick_ctr_decided2:
			ret = mflick_ctr_decided2;
			break;
		case R.drawable.flick_ctr_normal:
			ret = mflick_ctr_normal;
			break;
		case R.drawable.flick_ctr_normal2:
			ret = mflick_ctr_normal2;
			break;
		case R.drawable.folder_black:
			ret = mDefaultFolderIcon;
			break;
		case R.drawable.folder_black_decided:
			ret = mFolderIconSelected;
			break;
		// These ids return the bookmark folder drawables, which loadImage loaded from the
		// fav_folder_yellow resources rather than from these ids.
		case R.drawable.folder_favorit_black:
			ret = mBookmarkFolderBack;
			break;
		case R.drawable.folder_favorit_black_dicided:
			ret = mBookmarkFolderSelected;
			break;
		case R.drawable.folder_movie_black:
			ret = mMovieFolderIcon;
			break;
		case R.drawable.folder_movie_black_dicided:
			ret = mMovieFolderIconSelected;
			break;
		case R.drawable.folder_music_black:
			ret = mMusicFolderIcon;
			break;
		case R.drawable.folder_music_black_dicided:
			ret = mMusicFolderIconSelected;
			break;
		case R.drawable.folder_picture_black:
			ret = mPictureFolderIcon;
			break;
		case R.drawable.folder_picture_black_dicided:
			ret = mPictureFolderIconSelected;
			break;
		default:
			break;
		}

		return ret;
	}

	public MimeTypes getMimeType() {
		return mMimeTypes;
	}

	/**
	 * Chooses the highlighted icon, and bookmark status is checked first and overrides type. A
	 * file's MIME type, looked up from its name, is tested by substring in the order video, audio,
	 * image, archive, so video/mp4 gives the movie icon and application/zip the archive icon. A
	 * folder is chosen by its folder type.
	 */
	public Drawable getTouchIcon(Context aContext, FileInfo aInfo) {
		Drawable ret;
		// This runs on every icon lookup, so each call asks BookmarkControl about this entry
		// again.
		if (BookmarkControl.isBookmark(aContext, aInfo.getBaseFile())) {
			if (aInfo.isFile()) {
				ret = get_BookmarkFileSelected();
			} else {
				ret = get_BookmarkFolderSelected();
			}
		} else {

			// This icon is kept for files whose MIME type is null or matches none of the
			// substrings, such as text/plain.
			ret = mFileIconSelected;
			if (aInfo.isFile()) {
				String lstrFileType = mMimeTypes.getMimeType(aInfo.getName());
				if (lstrFileType != null) {
					// Video is checked before audio and image, so a type containing more than one
					// of these words gets the movie icon.
					if (lstrFileType.contains("video")) {
						ret = mMovieIconSelected;
					} else if (lstrFileType.contains("audio")) {
						ret = mMusicIconSelected;
					} else if (lstrFileType.contains("image")) {
						ret = mImageIconSelected;
					} else if (lstrFileType.contains("java-archive")
							|| lstrFileType.contains("zip")
							|| lstrFileType.contains("tar")
							|| lstrFileType.contains("x-rar-compressed")) {
						// Matching is by substring, so application/java-archive and
						// application/x-tar both select the archive icon.
						ret = mArchiveIconSelected;
					}
				}
			} else {
				// The default, -1 and any other unlisted type get the plain selected folder icon.
				switch (aInfo.getFolderType()) {
				case Def.MENU_CHANGE_FOLDER_MUSIC:	// music folder
					ret = mMusicFolderIconSelected;
					break;
				case Def.MENU_CHANGE_FOLDER_MOVIE:	// movie folder
					ret = mMovieFolderIconSelected;
					break;
				case Def.MENU_CHANGE_FOLDER_PICTURE:	// picture folder
					ret = mPictureFolderIconSelected;
					break;
				default:
					ret = mFolderIconSelected;
					break;
				}
			}

		}

		return ret;
	}

	/**
	 * Selection is tested before bookmark status, so a selected bookmark shows the bookmark
	 * highlight from getTouchIcon. Otherwise the same bookmark, MIME and folder-type rules pick
	 * the normal-state icons. The touch flag on FileInfo is not consulted here.
	 */
	public Drawable getFileIcon(Context aContext, FileInfo aInfo) {
		Drawable ret;
		if (aInfo.isSelected()) {
			ret = getTouchIcon(aContext, aInfo);
		} else {
			if (BookmarkControl.isBookmark(aContext, aInfo.getBaseFile())) {
				if (aInfo.isFile()) {
					ret = get_BookmarkFileBlack();
				} else {
					ret = get_BookmarkFolderBack();
				}
			} else {

				// This is the normal-state counterpart of the fallback in getTouchIcon.
				ret = mFileIcon;
				if (aInfo.isFile()) {
					String lstrFileType = mMimeTypes
							.getMimeType(aInfo.getName());
					if (lstrFileType != null) {
						if (lstrFileType.contains("video")) {
							ret = mMovieIcon;
						} else if (lstrFileType.contains("audio")) {
							ret = mMusicIcon;
						} else if (lstrFileType.contains("image")) {
							ret = mImageIcon;
						} else if (lstrFileType.contains("java-archive")
								|| lstrFileType.contains("zip")
								|| lstrFileType.contains("tar")
								|| lstrFileType.contains("x-rar-compressed")) {
							ret = mArchiveIcon;
						}
					}
				} else {
					// The folder type is the value FileInfo read from its marker at construction
					// or last stored through setFolderType. Any value other than the three listed
					// gets the default folder icon.
					switch (aInfo.getFolderType()) {
					case Def.MENU_CHANGE_FOLDER_MUSIC:	// music folder
						ret = mMusicFolderIcon;
						break;
					case Def.MENU_CHANGE_FOLDER_MOVIE:	// movie folder
						ret = mMovieFolderIcon;
						break;
					case Def.MENU_CHANGE_FOLDER_PICTURE:	// picture folder
						ret = mPictureFolderIcon;
						break;
					default:
						ret = mDefaultFolderIcon;
						break;
					}
				}
			}

		}
		return ret;
	}
}
