/*
 * Plays one music file handed in by intent through a MediaManager, and mirrors its playback
 * callbacks in a seek bar, two time labels and a play/pause button. The "from" extra picks the
 * source. "from_local" files are shared or deleted directly on disk, while "from_udisk" and
 * "from_encrypt" files go through device commands run by DeviceManger; sharing them first
 * downloads a copy into a cache folder. The click handlers and the MediaListener callbacks share
 * isPlayLoading and the mediaManager field, and several paths set that field to null once playback
 * ends or fails. For encrypted sources, onStop saves the device control password while a share is
 * open, and onResume restores it or asks for it again when the device reports it empty.
 */
package com.garlanix.cloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.api.MusicEvent;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeleteDecryptFileCommand;
import com.garlanix.cloud.device.command.DeleteMediaFileCommand;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.DownloadFileCommand;
import com.garlanix.cloud.device.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.media.music.MediaListener;
import com.garlanix.cloud.media.music.MediaManager;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.ShareDataInfo;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.FileUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.exception.ExceptionString;
import com.garlanix.common.utils.DateUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Serves as the click listener for the three bottom-menu buttons and as the MediaListener
 * registered with its own MediaManager, so every playback-driven UI change arrives through the
 * onMedia* methods below.
 */
public class MusicPlayActivity extends BaseActivity implements
		View.OnClickListener, MediaListener {
	private ImageView share;
	private ImageView play;
	private ImageView delete;

	private SeekBar seekBar;
	private TextView startTime, endTime, musicName;

	/**
	 * Track read from the "musicInfo" extra; may be null, in which case nothing plays and
	 * share/delete show failure toasts.
	 */
	private FileInfo fileInfo;
	private Activity activity;
	/**
	 * Source tag from the "from" extra; compared against "from_local", "from_udisk" and
	 * "from_encrypt" to choose the share, delete and error-message paths.
	 */
	private String from;
	/**
	 * True from onMediaLoading until a start, stop or error callback; while set, playMusic shows a
	 * loading toast instead of calling play again.
	 */
	private boolean isPlayLoading = false;
	/**
	 * Last download started for sharing; a new share request is ignored until this task reports
	 * isDone.
	 */
	protected CommandTask<Void> mDownloadTask;
	private MaterialDialog materialDialog;
	/**
	 * Set to true by every getRootShareLocalDir(true) call; onStop and onResume use it to save and
	 * restore the control password around the share chooser.
	 */
	private boolean isShare = false;
	/**
	 * Control password captured after a share download or in onStop, and written back to the
	 * device manager in onResume.
	 */
	private String pass;
	/**
	 * Set to null after a playback error, a successful delete or destroy, so every later use
	 * checks for null first.
	 */
	private MediaManager mediaManager;
	private TextView loading;
	/**
	 * Last delete command started; both device delete paths return early while it is still
	 * running.
	 */
	private CommandTask<Void> mDeleteTask;

	private RelativeLayout mReturnBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.ui_activity_music_play);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.music_toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
			// The toolbar's own navigation icon is removed; going back is handled by the
			// base_activity_back layout wired up in initView.
			if (toolbar.getNavigationIcon() != null) {
			toolbar.setNavigationIcon(null);
		}
		Intent intent = getIntent();
		fileInfo = intent.getParcelableExtra("musicInfo");
		from = intent.getStringExtra("from");
		// The manager must exist before initView, which registers this activity as its listener
		// and immediately starts playback.
		mediaManager = new MediaManager(activity);
		initView();
	}

	private void initView() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		seekBar = (SeekBar) findViewById(R.id.music_seek);
		// Stays disabled until onMediaStarted or onMediaPlaying report a running track, so the
		// user cannot seek during loading.
		seekBar.setEnabled(false);
		musicName = (TextView) findViewById(R.id.toolbar_title);
		startTime = (TextView) findViewById(R.id.music_seek_start);
		endTime = (TextView) findViewById(R.id.music_seek_end);
		loading = (TextView) findViewById(R.id.music_loading);

		share = (ImageView) findViewById(R.id.music_bottomMenu_share);

		play = (ImageView) findViewById(R.id.music_bottomMenu_start);
		delete = (ImageView) findViewById(R.id.music_bottomMenu_delete);
		share.setOnClickListener(this);
		play.setOnClickListener(this);
		delete.setOnClickListener(this);

		mReturnBackLayout = (RelativeLayout) findViewById(R.id.base_activity_back);
		mReturnBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});

		// The seek happens only when the user releases the thumb; progress is in seconds because
		// onMediaStarted sets the max to the total milliseconds divided by 1000.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				mediaManager.seekTo(seekBar.getProgress());
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.i("player_dev", "onProgressChanged progress = " + progress
						+ " seekBar.getMax() = " + seekBar.getMax());
				if (fromUser) {
					seekBar.setProgress(progress);
				}
			}
		});
		// Registered before playMusic so the loading and started callbacks from the first play
		// reach this activity.
		mediaManager.registerListener(this);
		musicName.setText(fileInfo != null ? fileInfo.getName() : "");
		playMusic();
	}

	/**
	 * Builds a download of the selected files into the share cache folder; calling
	 * getRootShareLocalDir(true) here also sets isShare, which arms the password save and restore
	 * in onStop and onResume.
	 */
	protected DeviceCommand<Void> onCreateDownloadCommand(
			Collection<FileInfo> selectList) {
		DownloadFileCommand downloadFileCommand = new DownloadFileCommand(
				activity, 0);
		downloadFileCommand.setFrom(from);
		downloadFileCommand
				.setFileInfoList(selectList);
		downloadFileCommand
				.setLocalDir(getRootShareLocalDir(true));
		return downloadFileCommand;
	}
	/**
	 * With isShare true, returns "<cache>/share", creating it if absent: external cache first,
	 * falling back to the internal cache dir when external is null, e.g. ".../cache" becomes
	 * ".../cache/share". With false, returns Constants.HAME_DOWNLOAD. Either way the argument is
	 * stored in the isShare field.
	 */
	protected String getRootShareLocalDir(boolean isShare) {
		this.isShare = isShare;
		File pathFile = null;
		if (isShare) {

			pathFile = activity
					.getExternalCacheDir();
			if (pathFile == null) {
				pathFile = activity
						.getCacheDir();
			}
			String sharePath = pathFile
					.getAbsolutePath() + "/share";
			File fileShare = new File(sharePath);
			if (!fileShare.exists()) {
				fileShare.mkdirs();
			}
			pathFile = fileShare;
		} else {
			return Constants.HAME_DOWNLOAD;
		}
		return pathFile.getAbsolutePath();
	}
	/**
	 * Only a real view click finishes the activity; a null view is ignored.
	 */
	public void onBackClick(View view) {
		if (view != null) {
			finish();
		}
	}

	public void onClick(View v) {
		// The play button toggles: pause when playing, otherwise playMusic. Once an error has
		// nulled mediaManager, the button only shows the open-failed toast.
		switch (v.getId()) {
		case R.id.music_bottomMenu_share:
			if (from != null) {
				share();
			}
			break;
		case R.id.music_bottomMenu_start:
			if (mediaManager != null) {
				if (mediaManager.isPlaying()) {
					mediaManager.pause();
					return;
				} else {
					playMusic();
				}
			} else {
				ToastUtils.show(activity, R.string.music_open_failed);
			}

			break;
		case R.id.music_bottomMenu_delete:
			delete();
			break;
		default:
			break;
		}
	}

	/**
	 * The extra keys here must match the ones onCreate reads.
	 */
	public static void launch(Context context, FileInfo fileInfo, String from) {
		Intent intent = new Intent(context, MusicPlayActivity.class);
		intent.putExtra("musicInfo", fileInfo);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	/**
	 * Uses the cloud URL when it is non-empty, otherwise the local file's absolute path. If play
	 * throws, the UI and player are reset and the file is handed to FileUtils to be opened some
	 * other way.
	 */
	private void playMusic() {
		if (fileInfo  != null) {
			DeviceManger deviceManger = getDeviceManger();
			String themUrl = fileInfo.getCloudUrl();
			if (!TextUtils.isEmpty(themUrl)) {
				 Uri.parse(fileInfo.getCloudUrl());
			} else {
				File file = new File(fileInfo.getPath());
				Uri.fromFile(file);
				themUrl = file.getAbsolutePath();
			}
			try {
				if (!isPlayLoading) {
					mediaManager.play(themUrl);
				} else {
					ToastUtils.show(activity, R.string.music_loading);
				}
			} catch (Exception e) {
				isPlayLoading = false;
				seekBar.setEnabled(false);
				play.setImageResource(R.drawable.play_btn);
				startTime.setText(DateUtils.formatMusicTime(0));
				mediaManager.stop();
				mediaManager.resetMediaPlayer();
				// A non-null cloud URL is opened through the device manager; otherwise the local
				// path is opened as a plain file.
				if (fileInfo.getCloudUrl() != null) {
					FileUtils.openCloudFile(activity, fileInfo, deviceManger);
				} else {
					File file = new File(fileInfo.getPath());
					FileUtils.openLocalFile(activity, file);
				}
			}
		}
	}

	/**
	 * Positions arrive in milliseconds and may come from a non-UI thread, hence runOnUiThread;
	 * progress is in whole seconds to match the max, e.g. 75400 ms gives 75.
	 */
	public void onMediaPlaying(final int currentDuration) {
		if (mediaManager != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					endTime.setText(DateUtils.formatMusicTime(mediaManager
							.getTotalPosition()));
					startTime
							.setText(DateUtils.formatMusicTime(currentDuration));
					seekBar.setEnabled(true);
					seekBar.setProgress(currentDuration / 1000);
				}
			});
		}
	}

	/**
	 * Shows the pause icon and the loading label while the source buffers; isPlayLoading blocks
	 * repeated play requests until a start, stop or error callback clears it.
	 */
	public void onMediaLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				isPlayLoading = true;
				seekBar.setEnabled(false);
				play.setImageResource(R.drawable.pause_btn);
				loading.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Max is set in seconds, e.g. a total of 215000 ms gives 215, the same unit onMediaPlaying
	 * uses for progress.
	 */
	public void onMediaStarted(final int totalDuration,
			final int currentDuration) {
		runOnUiThread(new Runnable() {
			public void run() {
				isPlayLoading = false;
				seekBar.setEnabled(true);
				seekBar.setMax(totalDuration / 1000);
				play.setImageResource(R.drawable.pause_btn);
				loading.setVisibility(View.GONE);
				endTime.setText(DateUtils.formatMusicTime(totalDuration));
				startTime.setText(DateUtils.formatMusicTime(currentDuration));
			}
		});
	}

	/**
	 * A pause keeps the current time and position on screen; any other stop resets the start label
	 * to zero and the progress to 1.
	 */
	public void onMediaStopped() {
		runOnUiThread(new Runnable() {
			public void run() {
				isPlayLoading = false;
				seekBar.setEnabled(false);
				play.setImageResource(R.drawable.play_btn);
				if (mediaManager != null
						&& mediaManager.getState() != MediaManager.State.PAUSED) {
					startTime.setText(DateUtils.formatMusicTime(0));
					seekBar.setProgress(1);
				}
				loading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Releases the failed MediaPlayer and drops mediaManager, so later play clicks only show a
	 * toast. The toast depends on the source: null or "from_local" shows open-failed; device
	 * sources show open-failed while connected and not_cloud_disk otherwise; any other tag shows
	 * nothing.
	 */
	public void onMediaError(MediaPlayer mp) {
		isPlayLoading = false;
		if (mediaManager != null) {
			if (mediaManager.isPlaying()) {
				mediaManager.stop();
			}
			mediaManager = null;
			mp.release();
			seekBar.setEnabled(false);
			play.setImageResource(R.drawable.play_btn);
			startTime.setText(DateUtils.formatMusicTime(0));
			if (from == null) {
				ToastUtils.show(activity, R.string.music_open_failed);
				return;
			}

			if (from.equals("from_udisk") || from.equals("from_encrypt")) {
				DeviceManger deviceManger = getDeviceManger();
				if (deviceManger != null && deviceManger.isConnected()) {
					ToastUtils.show(activity, R.string.music_open_failed);
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							ToastUtils.show(activity, R.string.not_cloud_disk);
						}
					});
				}
			} else if (from.equals("from_local")) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtils.show(activity, R.string.music_open_failed);
					}
				});
			}
		}
	}

	/**
	 * Wraps the single track in a set; local files are shared straight away, device files only
	 * after a confirmed download, and any other source does nothing.
	 */
	private void share() {
		if (fileInfo == null) {
			ToastUtils.show(activity, R.string.file_share_failed);
			return;
		}
		Collection<FileInfo> list = new HashSet<FileInfo>();
		list.add(fileInfo);

		if (from.equals("from_local")) {
			startShare(list);
		} else if (from.equals("from_udisk") || from.equals("from_encrypt")) {
			startDownloadShare(list);
		}
	}

	private synchronized void startShare(Collection<FileInfo> selectedList) {
		List<ShareDataInfo> list = new ArrayList<ShareDataInfo>();

		for (FileInfo info : selectedList) {
			if (info != null) {
				FileInfo inf = info;
				ShareDataInfo sInfo = new ShareDataInfo();
				File file = new File(inf.getPath());
				if (file.exists()) {
					sInfo.setFile(file);
					FileType type = inf.getFileType();
					sInfo.setFileType(type);
					list.add(sInfo);
				}
			}
		}
		if (list.isEmpty()) {
			ToastUtils.show(activity, R.string.file_share_failed);
			return;
		}

		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < list.size(); i++) {
			Uri u = Uri.fromFile(list.get(i).getFile());
			uris.add(u);
		}

		boolean multiple = uris.size() > 1;
		Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE
				: Intent.ACTION_SEND);

		if (list.get(0).getFileType() == FileType.Photo) {
			intent.setType("image/*");
		} else if (list.get(0).getFileType() == FileType.Video) {
			intent.setType("video/*");
		} else {
			intent.setType("*/*");
		}
		if (multiple) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Starting the chooser is wrapped because it can throw, for example when no activity
			// can handle the intent; the user then gets a toast instead of a crash.
			activity.startActivity(Intent.createChooser(intent,
					getString(R.string.share)));
		} catch (Exception e) {
			ToastUtils.show(activity, "分享失败，不支持的分享类型");
		}
	}

	/**
	 * Asks for confirmation first; only the positive button starts the download, and the other
	 * callbacks just defer to the base class.
	 */
	private void startDownloadShare(final Collection<FileInfo> selectedList) {

		materialDialog = new MaterialDialog.Builder(activity)
				.content(R.string.dialog_share)
				.positiveText(R.string.positive)
				.positiveColorRes(R.color.main_background)
				.negativeText(R.string.cancel)
				.positiveColorRes(R.color.main_background)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						startDownloadForShare(selectedList);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}

					@Override
					public void onNeutral(MaterialDialog dialog) {
						super.onNeutral(dialog);
					}

					@Override
					public void onAny(MaterialDialog dialog) {
						super.onAny(dialog);
					}
				}).show();
	}

	/**
	 * Ignores the request while an earlier download is still running, and shows not_cloud_disk
	 * when no device is connected.
	 */
	private void startDownloadForShare(final Collection<FileInfo> selectedList) {
		if (mDownloadTask != null && !mDownloadTask.isDone()) {
			return;
		}

		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger != null && deviceManger.isConnected()) {
			final DeviceCommand<Void> downloadFileCommand = onCreateDownloadCommand(selectedList);
			if (downloadFileCommand == null) {
				ToastUtils.show(activity, "操作失败！");
				return;
			}
			downloadFileCommand
					.setCommandListener(new CommandListener<Void>() {
						public void onStart() {
							// Clears any cancel flag left on the command before the progress
							// dialog is shown.
							downloadFileCommand.setCanceled(false);
							showLoadingDialog(R.string.dialog_cache_loading,
									false);
						}

						// Rebuilds each file's path as share folder plus file name, since that is
						// where the download wrote it, and works on a clone so the original
						// FileInfo keeps its path. The control password is captured before the
						// chooser opens so onResume can restore it. If none of the files exist,
						// nothing is shared and no message is shown.
						public void onResult(Void downloadResult) {
							dismissLoadingDialog();
							pass = deviceManger.getControlPass();
							List<ShareDataInfo> list = new ArrayList<ShareDataInfo>();

							ArrayList<Uri> uris = new ArrayList<Uri>();
							for (FileInfo info : selectedList) {
								if (info != null) {
									FileInfo fileInfo = info;
									FileInfo inf = (FileInfo) fileInfo.clone();
									ShareDataInfo sInfo = new ShareDataInfo();
									File file = new File(
											getRootShareLocalDir(true),
											inf.getName());
									if (file.exists()) {
										inf.setPath(file.getAbsolutePath());
										sInfo.setFile(file);
										FileType type = inf.getFileType();
										sInfo.setFileType(type);
										list.add(sInfo);
										Uri u = Uri.fromFile(sInfo.getFile());
										uris.add(u);
									}
								}
							}
							if (!list.isEmpty()) {
								shareLocalFiles(list, uris);
							}
						}

						public void onError(Exception e) {
							dismissLoadingDialog();
							ToastUtils.show(activity, R.string.download_failed);
						}

						public void onCancel() {
							dismissLoadingDialog();
						}

						public void onProgress(
								CommandProgress downloadProgress) {
							// Progress may arrive null; the percentage is truncated to an int for
							// the dialog.
							if (downloadProgress != null) {
								updateLoadingDialog(
										downloadProgress.getMessage(),
										(int) downloadProgress
												.getProgressPercent());
							}
						}

						public void onComplete() {
						}
					});
			mDownloadTask = deviceManger.executeCommand(downloadFileCommand);
		} else {
			ToastUtils.show(activity, R.string.not_cloud_disk);
		}
	}

	/**
	 * Builds the same SEND or SEND_MULTIPLE intent as startShare; expects a non-empty list whose
	 * order matches uris, because the type comes from the first entry.
	 */
	private void shareLocalFiles(List<ShareDataInfo> list, ArrayList<Uri> uris) {
		boolean multiple = uris.size() > 1;
		Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE
				: Intent.ACTION_SEND);

		if (list.get(0).getFileType() == FileType.Photo) {
			intent.setType("image/*");
		} else if (list.get(0).getFileType() == FileType.Video) {
			intent.setType("video/*");
		} else {
			intent.setType("*/*");
		}

		if (multiple) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getString(R.string.share);
		try {
			activity.startActivity(Intent.createChooser(intent,
					getString(R.string.share)));
		} catch (Exception e) {
			ToastUtils.show(activity, R.string.file_share_failed);
		}
	}

	/**
	 * Shows the delete-failed toast when there is no track; otherwise asks for confirmation before
	 * deleting anything.
	 */
	private void delete() {
		if (fileInfo == null) {
			ToastUtils.show(activity, R.string.delete_failed);
			return;
		}
		prepareDelete();
	}

	private void prepareDelete() {
		materialDialog = new MaterialDialog.Builder(activity)
				.content(R.string.dialog_delete)
				.positiveText(R.string.positive)
				.positiveColorRes(R.color.main_background)
				.negativeText(R.string.cancel)
				.positiveColorRes(R.color.main_background)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						startDelete();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}

					@Override
					public void onNeutral(MaterialDialog dialog) {
						super.onNeutral(dialog);
					}

					@Override
					public void onAny(MaterialDialog dialog) {
						super.onAny(dialog);
					}
				}).show();
	}

	/**
	 * Local files are deleted directly, then subscribers get a MusicEvent, playback stops and the
	 * activity closes; if the file is already gone, nothing happens. USB and encrypted sources go
	 * through device commands.
	 */
	private void startDelete() {
		if (from.equals("from_local")) {
			try {
				File file = new File(fileInfo.getPath());
				if (file.exists()) {
					file.delete();
					// Posted after the delete so EventBus subscribers receive the FileInfo that
					// was removed.
					EventBus.getDefault().post(new MusicEvent(fileInfo));
					if (mediaManager != null) {
						if (mediaManager.isPlaying()) {
							mediaManager.stop();
						}
						mediaManager = null;
					}
					finish();
				}
			} catch (Exception e) {
				ToastUtils.show(activity, R.string.delete_failed);
			}
		} else if (from.equals("from_udisk")) {
			startDeleteCloud();
		} else if (from.equals("from_encrypt")) {
			deleteEncryptMusic();
		}
	}

	/**
	 * A running delete only dismisses the loading dialog and returns, and so does a missing or
	 * disconnected device. On success the listener posts the MusicEvent, stops playback and closes
	 * the activity.
	 */
	private void startDeleteCloud() {
		Collection<FileInfo> list = new HashSet<FileInfo>();
		list.add(fileInfo);
		final Collection<FileInfo> selectedList = list;
		if (mDeleteTask != null && !mDeleteTask.isDone()) {
			dismissLoadingDialog();
			return;
		}

		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger != null && deviceManger.isConnected()) {
			DeleteMediaFileCommand deleteCommand = new DeleteMediaFileCommand(activity,
					0);
			deleteCommand.setDeleteList(selectedList);
			if (deleteCommand == null) {
				ToastUtils.show(activity, "删除失败");
				dismissLoadingDialog();
				return;
			}

			deleteCommand.setCommandListener(new CommandListener<Void>() {
				public void onStart() {
					showLoadingDialog(R.string.dialog_delete_loading, false);
				}

				public void onResult(Void deleteResult) {
					dismissLoadingDialog();
					ToastUtils.show(activity, R.string.delete_success);
					EventBus.getDefault().post(new MusicEvent(fileInfo));
					if (mediaManager != null) {
						if (mediaManager.isPlaying()) {
							mediaManager.stop();
						}
						mediaManager = null;
					}
					finish();
				}

				public void onError(Exception e) {
					dismissLoadingDialog();
					ToastUtils.show(activity, R.string.delete_failed);
				}

				public void onCancel() {
					dismissLoadingDialog();
				}

				public void onProgress(CommandProgress deleteProgress) {
					updateLoadingDialog(deleteProgress.getMessage(),
							(int) deleteProgress.getProgressPercent());
				}

				public void onComplete() {
				}
			});
			mDeleteTask = deviceManger.executeCommand(deleteCommand);
		} else {
			dismissLoadingDialog();
		}
	}

	/**
	 * Sends the current control password along with the delete list. Unlike the USB path, a
	 * missing device connection shows not_cloud_disk, and a running delete returns without
	 * touching the dialog.
	 */
	private void deleteEncryptMusic() {
		Collection<FileInfo> list = new HashSet<FileInfo>();
		list.add(fileInfo);
		final Collection<FileInfo> selectedList = list;
		if (mDeleteTask != null && !mDeleteTask.isDone()) {
			return;
		}

		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger != null && deviceManger.isConnected()) {
			DeleteDecryptFileCommand deleteFileCommand = new DeleteDecryptFileCommand(
					activity, 0);
			deleteFileCommand.setFrom("from_encrypt");
			deleteFileCommand.setDeleteList(selectedList);
			deleteFileCommand.setPass(deviceManger.getControlPass());
			deleteFileCommand.setCommandListener(new CommandListener<Void>() {
				public void onCancel() {
					dismissLoadingDialog();
				}

				public void onStart() {
					showLoadingDialog(R.string.dialog_delete_loading, true);
				}

				public void onResult(Void deleteResult) {
					dismissLoadingDialog();
					EventBus.getDefault().post(new MusicEvent(fileInfo));
					if (mediaManager != null) {
						if (mediaManager.isPlaying()) {
							mediaManager.stop();
						}
						mediaManager = null;
					}
					ToastUtils.show(activity, R.string.delete_success);
					finish();
				}

				public void onProgress(CommandProgress deleteProgress) {
				}

				public void onError(Exception e) {
					dismissLoadingDialog();
					ToastUtils.show(activity, R.string.delete_failed);
				}

				public void onComplete() {
				}
			});
			mDeleteTask = deviceManger.executeCommand(deleteFileCommand);
		} else {
			ToastUtils.show(activity, R.string.not_cloud_disk);
		}
	}

	/**
	 * Prompts for the control password; confirming checks it on the device, and cancelling closes
	 * the player.
	 */
	private void startComfirmAgain() {
		showInputPassDialog(getString(R.string.encrypt_input_control_pass),
				getString(R.string.encrypt_get_files_content),
				new InuputCallBack() {

					@Override
					public void onModifyPass(String oldPass, String newPass) {
					}

					@Override
					public void onEncrypt(String newPass) {

					}

					@Override
					public void onConfirm(String pass) {
						startConfirmPass(pass);
					}

					@Override
					public void onCancel() {
						finish();
					}
				});
	}

	/**
	 * Returns silently without a connected device. On success the password is stored on the device
	 * manager, and if a manager exists and is not playing, the seek bar is reset and playback
	 * restarts.
	 */
	private void startConfirmPass(final String passw) {
		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger == null || !deviceManger.isConnected()) {
			return;
		}
		EncryptpassConfirmCommand encryptpassConfirmCommand = new EncryptpassConfirmCommand(this,
				passw);
		encryptpassConfirmCommand.setCommandListener(new CommandListener<Void>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(CommandProgress progress) {
			}

			@Override
			public void onResult(Void aVoid) {
				ToastUtils.show(activity, R.string.encrypt_compare_succeed);
				dismissLoadingDialog();
				deviceManger.setControlPass(passw);
				if (mediaManager != null && !mediaManager.isPlaying()) {
					isPlayLoading = false;
					seekBar.setEnabled(false);
					seekBar.setProgress(0);
					playMusic();
				}
			}

			@Override
			public void onError(Exception e) {
				// The failure toast joins the generic message with a text built from the cause of
				// the exception.
				ToastUtils.show(activity, getString(R.string.encrypt_compare_failed)
						+ ExceptionString.getErrorMessage(activity, e.getCause().getLocalizedMessage()));
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onComplete() {

			}
		});
		deviceManger.executeCommand(encryptpassConfirmCommand);
	}

	/**
	 * Only encrypted sources are checked. A password saved during sharing is put back first, and
	 * if the device still reports an empty password, playback is paused and the user is asked to
	 * enter it again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (from.equals("from_encrypt")) {
			DeviceManger deviceManger = getDeviceManger();
			// Restore the control password kept while the share chooser was open
			if (isShare) {
				if (!TextUtils.isEmpty(pass) && deviceManger != null) {
					deviceManger.setControlPass(pass);
					isShare = false;
				}
			}
			if (deviceManger != null && deviceManger.isConnected()) {
				String currentPass = deviceManger.getControlPass();
				if (currentPass.isEmpty()) {
					if (mediaManager != null && mediaManager.isPlaying()) {
						mediaManager.pause();
						isPlayLoading = false;
						seekBar.setEnabled(false);
					}
					startComfirmAgain();
				}
			}
		}
	}

	/**
	 * Stops any playing track and drops the manager reference once the activity is gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mediaManager != null) {
			if (mediaManager.isPlaying()) {
				mediaManager.stop();
			}
			mediaManager = null;
		}
	}

	/**
	 * While a share is in progress, the current control password is saved before leaving so
	 * onResume can restore it; a playing track is paused and the seek bar disabled.
	 */
	protected void onStop() {
		DeviceManger deviceManger = getDeviceManger();
		if (isShare) {
			if (deviceManger != null) {
				pass = deviceManger.getControlPass();
			}
		}
		if (mediaManager != null) {
			if (mediaManager.isPlaying()) {
				mediaManager.pause();
				isPlayLoading = false;
				seekBar.setEnabled(false);
			}
		}
		super.onStop();
	}
}
