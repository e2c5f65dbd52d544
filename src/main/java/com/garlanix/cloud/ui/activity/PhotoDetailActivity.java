/*
 * Shows a swipeable pager of photo entries passed in by Intent and runs per-photo actions
 * (download, delete, share, upload, encrypt, decrypt) against the connected device through
 * DeviceManger commands. The "from" extra picks the bottom menu and which command variant each
 * action uses. Reaching the last loaded page asks the launching screen for more, and the new items
 * arrive as an EventBus SimpleEvent that rebuilds the adapter. Encrypt, delete and a successful
 * decrypt share one removal pattern: finish when the photo was the only one, otherwise drop it,
 * show a neighbour, rebuild the adapter and retitle. Encrypt, upload, download and delete each
 * keep a CommandTask, so a new command of that kind starts only after the previous one is done.
 */
package com.garlanix.cloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.EncryptEvent;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.controller.display.events.SimpleEvent;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeleteDecryptFileCommand;
import com.garlanix.cloud.device.command.DeleteFileCommand;
import com.garlanix.cloud.device.command.DeleteMediaFileCommand;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.DownloadFileCommand;
import com.garlanix.cloud.device.command.EncryptFilesCommand;
import com.garlanix.cloud.device.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.device.command.SyncFileCommand;
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.ShareDataInfo;
import com.garlanix.cloud.ui.adapter.CommomFragmentPagerAdapter;
import com.garlanix.cloud.ui.fragment.BaseFragment;
import com.garlanix.cloud.ui.fragment.PhotoDetailFragment;
import com.garlanix.cloud.ui.widget.BottomMenuView;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.exception.ExceptionString;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class PhotoDetailActivity extends BaseActivity {

	/**
	 * Set by the seven-argument launch to the launching context and kept statically across
	 * instances. onPageSelected casts it to BaseUdiskAcvitity to ask for more items when the
	 * source is "from_encrypt".
	 */
	private static Activity encryptActivity;

	/**
	 * startDecrypt sets this to 1 before it opens the udisk list for a result. onActivityResult
	 * acts only while it is 1, and resets it to 0 only when the returned result is true.
	 */
	private static int decryptFlag = 0;

	/**
	 * Each task handle gates its kind of command through isDone. mDownloadTask serves both plain
	 * download and download-for-share, so a running share download also blocks a plain download,
	 * and the reverse.
	 */
	private CommandTask<Void> mDeleteTask;
	private CommandTask<Void> mDownloadTask;
	private CommandTask<Void> mUploadTask;
	private CommandTask<Void> mEncryptTask;

	private ViewPager mViewPager;
	BottomMenuView mBottomMenuView;
	private CommomFragmentPagerAdapter adapter;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;

	/**
	 * Backing list of the pager. Load-more appends to its end and removals take out the item at
	 * mPosition. fileInfo is kept equal to the item at mPosition.
	 */
	private List<FileInfo> mFileInfoList;
	private FileInfo fileInfo;
	private BackupInfo backupInfo;

	/**
	 * Source tag read from the Intent. The code compares it with from_local, from_history,
	 * from_media, from_udisk and from_encrypt. It chooses the menu, the delete command, the
	 * download folder and how listeners are told about changes.
	 */
	private String from;
	private int mPosition;
	/**
	 * Set to this in onCreate. It serves as the Context for dialogs, commands and toasts. Because
	 * this class extends BaseActivity, the "instanceof BaseActivity" checks hold whenever it is
	 * set, and the notify calls go to this activity's inherited methods.
	 */
	private Activity activity;
	private FileType fileType;
	private MaterialDialog materialDialog;
	/**
	 * Cached control password. It is read from the device before encrypt, decrypt and encrypted
	 * delete, saved in onStop while sharing, and written back to the device in onResume.
	 */
	private String pass;

	/**
	 * Total size of the source, which can exceed the loaded list. It is the denominator of the
	 * title counter. setImageTitle raises it to the list size when it is smaller, and each removal
	 * lowers it by one.
	 */
	private int totalCount = 0;

	/**
	 * Set by getRootShareLocalDir. It is true when the last share download went into the cache
	 * directory. onStop and onResume use it to carry the control password across a trip out to the
	 * share chooser.
	 */
	private boolean isShare = false;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * 分页加载后的图片数据通知
	 *
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(SimpleEvent<FileInfo> event) {
		// Filters the incoming page by type. An event typed for another type is dropped. An
		// AllFile page keeps only Photo entries, while Photo pages and untyped events are kept
		// whole. A matching type other than these two adds nothing but still rebuilds the adapter.
		// Example: 20 loaded, viewing index 19, an AllFile event of 20 items with 12 photos gives
		// 32 items and the pager stays on index 19.
		if (event != null) {
			List<FileInfo> moreList = event.getDataList();
			FileType fileType = event.getFileType();
			if (moreList != null && !moreList.isEmpty()) {
				List<FileInfo> morePhotoList = new ArrayList<>();
				if (fileType != null) {
					if (fileType != this.fileType) {
						return;
					}
					if (fileType == FileType.AllFile) {
						for (FileInfo fileInfo : moreList) {
							if (fileInfo.getFileType() == FileType.Photo) {
								morePhotoList.add(fileInfo);
							}
						}
					} else if (fileType == FileType.Photo) {
						morePhotoList.addAll(moreList);
					}
				} else {
					morePhotoList.addAll(moreList);
				}

				Log.i("devtrace", " load more morePhotoList.size = " + morePhotoList.size());
				// Appends at the end, so existing indices, and mPosition with them, keep pointing
				// at the same photos.
				mFileInfoList.addAll(mFileInfoList.size(), morePhotoList);

				if (adapter != null) {
					adapter = null;
				}
				// A fresh adapter is built over the grown list, with the current item and index,
				// so the pager picks up the new count while staying on the same photo.
				adapter = new CommomFragmentPagerAdapter(getSupportFragmentManager(), mFileInfoList,
						mFileInfoList.get(mPosition), mPosition);
				mViewPager.setAdapter(adapter);

				// Removing before adding keeps a single registration. A ViewPager holds its
				// listeners in a list, so adding the same one twice would run onPageSelected twice
				// per swipe.
				mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
				mViewPager.addOnPageChangeListener(mOnPageChangeListener);
				mViewPager.setCurrentItem(mPosition);
			}
		}
	}

	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_activity_photo_detail);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		activity = this;
		Intent intent = getIntent();
		// The Intent must carry a non-empty list with an in-range position, because get(mPosition)
		// below throws otherwise. The position defaults to 0.
		mFileInfoList = intent.getParcelableArrayListExtra("fileInfoList");
		mPosition = intent.getIntExtra("position", 0);
		fileInfo = mFileInfoList.get(mPosition);
		backupInfo = intent.getParcelableExtra("backupInfo");
		from = intent.getStringExtra("from");
		totalCount = intent.getIntExtra("totalCount", 0);
		// The six-argument launch puts no fileTypeCode, so this then looks up code -1.
		fileType = FileType.getFileTypeByCode(intent.getIntExtra("fileTypeCode", -1));
		// Registered here and unregistered in onDestroy, so load-more pages reach
		// onEventMainThread for as long as the activity exists.
		EventBus.getDefault().register(this);
		initView();
	}

	private void initView() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// Keeps one page on each side of the visible one alive.
		mViewPager.setOffscreenPageLimit(1);
		// The adapter gets the list, the opening item and that item's index found by indexOf.
		adapter = new CommomFragmentPagerAdapter(getSupportFragmentManager(), mFileInfoList,
				fileInfo, (mFileInfoList.indexOf(fileInfo)));
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(mPosition);
		// On each selection it updates the title, fileInfo and mPosition. On the last loaded page
		// it requests the next batch: for the encrypted source through the stored launching
		// activity's loadDataMore, otherwise through this activity's notifyLoadMoreData. The items
		// come back through onEventMainThread.
		mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setImageTitle(position);
				fileInfo = mFileInfoList.get(position);
				mPosition = position;
				if (mPosition == mFileInfoList.size() - 1) {
					if (from.equals("from_encrypt")) {
						if (encryptActivity != null) {
							((BaseUdiskAcvitity) encryptActivity).loadDataMore(from, fileType);
						}
					} else if (activity != null && activity instanceof BaseActivity) {
						((BaseActivity) activity).notifyLoadMoreData(from, fileType);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};

		mViewPager.addOnPageChangeListener(mOnPageChangeListener);
		setImageTitle(mPosition);

		mBottomMenuView = (BottomMenuView) findViewById(R.id.bottomMenuView);
		// The menu is chosen by source. A null or unrecognised from leaves the bottom view without
		// a setMenu call.
		if (from != null) {
			if (from.equals("from_local")) {
				mBottomMenuView.setMenu(R.menu.local_edit);
			} else if (from.equals("from_history")) {
				mBottomMenuView.setMenu(R.menu.download_edit);
			} else if (from.equals("from_media")) {
				mBottomMenuView.setMenu(R.menu.download_media_edit);
			} else if (from.equals("from_udisk")) {
				mBottomMenuView.setMenu(R.menu.download_udisk_edit);
			} else if (from.equals("from_encrypt")) {
				mBottomMenuView.setMenu(R.menu.decrypt_menu);
			}
		}
		mBottomMenuView.changeMenuButtonColor(1);
		mBottomMenuView.show();

		// Clicks are dispatched by item id. Every click returns true, so ids not listed are
		// consumed with no action.
		mBottomMenuView.setOnMenuItemClickListener(new BottomMenuView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.record2phone) {
					download();
				} else if (item.getItemId() == R.id.delete) {
					delete();
				} else if (item.getItemId() == R.id.share) {
					share();
				} else if (item.getItemId() == R.id.upload) {
					upload();
				} else if (item.getItemId() == R.id.encrypt) {
					encrypt();
				} else if (item.getItemId() == R.id.decrypt) {
					decrypt();
				}
				return true;
			}
		});
	}

	/**
	 * For AllFile the title has no counter. Otherwise it reads "title n/total" with n counted from
	 * 1. Example: position 4 with totalCount 12 gives "… 5/12". Raising totalCount to the loaded
	 * size first keeps the counter from showing values like 25/20.
	 */
	private void setImageTitle(int position) {
		if (totalCount < mFileInfoList.size()) {
			totalCount = mFileInfoList.size();
		}
		if (fileType == FileType.AllFile) {
			setTitle(getString(R.string.title_photo_detail));
		} else {
			setTitle(getString(R.string.title_photo_detail) + " " + (position + 1) + "/" + totalCount);
		}

	}

	/**
	 * Only appends to the list, without rebuilding the adapter the way onEventMainThread does.
	 */
	public void setFileInfoList(List<FileInfo> mFileInfoList) {
		if (mFileInfoList != null && !mFileInfoList.isEmpty()) {
			this.mFileInfoList.addAll(mFileInfoList);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The list is copied into an ArrayList because putParcelableArrayListExtra needs one. No
	 * fileTypeCode is put, and encryptActivity is left as it was.
	 */
	public static void launch(Context context, List<FileInfo> fileInfoList, int position,
							  BackupInfo backupInfo, String from ,int totalCount) {
		Intent intent = new Intent(context, PhotoDetailActivity.class);
		if (fileInfoList != null) {
			intent.putParcelableArrayListExtra("fileInfoList", new ArrayList<>(fileInfoList));
		}
		if (backupInfo != null) {
			intent.putExtra("backupInfo", backupInfo);
		}
		intent.putExtra("from", from);
		intent.putExtra("position", position);
		intent.putExtra("totalCount", totalCount);
		context.startActivity(intent);
	}

	/**
	 * Same as the other launch, and it also stores the context as encryptActivity. The cast
	 * requires an Activity, and for the encrypted source onPageSelected further requires a
	 * BaseUdiskAcvitity.
	 */
	public static void launch(Context context, List<FileInfo> fileInfoList, int position,
							  BackupInfo backupInfo, String from ,int totalCount ,int fileTypeCode) {
		Intent intent = new Intent(context, PhotoDetailActivity.class);
		if (fileInfoList != null) {
			intent.putParcelableArrayListExtra("fileInfoList", new ArrayList<>(fileInfoList));
		}
		encryptActivity = (Activity) context;
		if (backupInfo != null) {
			intent.putExtra("backupInfo", backupInfo);
		}
		intent.putExtra("from", from);
		intent.putExtra("position", position);
		intent.putExtra("totalCount", totalCount);
		intent.putExtra("fileTypeCode", fileTypeCode);
		context.startActivity(intent);
	}

	/**
	 * Asks the adapter for the item at mPosition. Returns null when there is no adapter or the
	 * item is not a BaseFragment.
	 */
	private BaseFragment getCurrentBaseFragment() {
		BaseFragment baseFragment = null;
		if (adapter != null) {
			Fragment fragment = adapter.getItem(mPosition);
			if (fragment != null && (fragment instanceof BaseFragment)) {
				baseFragment = (BaseFragment) fragment;
			}
		}
		return baseFragment;
	}

	/**
	 * 加密：1、密码已存在时直接开始加密 2、否则先输入密码再开始加密
	 */
	private void encrypt() {
		// Without a connected device only the not_cloud_disk toast is shown. Otherwise a confirm
		// dialog opens the password input, and its onConfirm stores the entry in pass before
		// encrypting. The other input and button callbacks do nothing beyond the defaults.
		DeviceManger deviceManger = getDeviceManger();
		if (deviceManger != null && deviceManger.isConnected()) {
			pass = deviceManger.getControlPass();
			Log.i("devtrace", "pass empty = " + TextUtils.isEmpty(pass));
			// The device's control password is used as is, and an empty string counts as "no
			// password yet".
			if (!pass.isEmpty()) {
				startEncrypt(pass);
			} else {
				materialDialog = new MaterialDialog.Builder(activity)
						.content(R.string.dialog_encrypt)
						.positiveText(R.string.positive)
						.positiveColorRes(R.color.main_background)
						.negativeText(R.string.cancel)
						.positiveColorRes(R.color.main_background)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								super.onPositive(dialog);
								showInputPassDialog(getString(R.string.encrypt_input_pass),
										getString(R.string.encrypt_input_pass_content),
										new InuputCallBack() {
											@Override
											public void onEncrypt(String newPass) {
											}

											@Override
											public void onModifyPass(String newPass, String reNewPass) {
											}

											@Override
											public void onConfirm(String pas) {
												pass = pas;
												startEncrypt(pas);
											}

											@Override
											public void onCancel() {
											}
										});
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
						})
						.show();
			}
		} else {
			ToastUtils.show(activity, R.string.not_cloud_disk);
		}
	}

	/**
	 * Encrypts only the photo at mPosition. It does nothing while a previous encrypt runs or when
	 * no device is connected.
	 */
	private void startEncrypt(final String pass) {
		if ((mEncryptTask == null || mEncryptTask.isDone())) {
			final DeviceManger deviceManger = getDeviceManger();
			Collection<FileInfo> selectList = new ArrayList<FileInfo>();
			selectList.add(mFileInfoList.get(mPosition));
			if (deviceManger != null && deviceManger.isConnected()) {
				EncryptFilesCommand encryptFilesCommand = new EncryptFilesCommand(activity, pass);
				encryptFilesCommand.setFrom(from);
				encryptFilesCommand.setSelectList(selectList);
				encryptFilesCommand.setCommandListener(new CommandListener<Void>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onResult(Void downloadResult) {
						dismissLoadingDialog();
						// Stores the password that just worked on the device manager, so the next
						// encrypt starts without prompting.
						if (deviceManger.getControlPass().isEmpty() || !deviceManger.getControlPass().equals(pass)) {
							deviceManger.setControlPass(pass);
						}
						// Only an item with a non-empty cloud URL is taken off the pager. For
						// other items the result shows nothing here.
						if (fileInfo.getCloudUrl() != null && !fileInfo.getCloudUrl().equals("")) {
							FileInfo info = fileInfo;
							if (mFileInfoList != null) {
								// When this was the only photo, listeners are told and the viewer
								// closes, because there is nothing left to show.
								if (mFileInfoList.size() == 1) {
									if (activity != null && activity instanceof BaseActivity) {
										((BaseActivity) activity).notifyData(info, from, fileType);
									}
									ToastUtils.show(activity, R.string.encrypt_success);
									PhotoDetailActivity.this.finish();
									return;
								}
								PhotoDetailFragment fragment = (PhotoDetailFragment) getCurrentBaseFragment();
								adapter.setCurDeleteFragment(fragment);
								adapter.notifyDataSetChanged();
								//取出上一个或者下一个显示
								FileInfo nextInfo;
								// Picks the neighbour to show: the previous one when at the end,
								// otherwise the next one. The size is at least 2 here, so both
								// indices exist. Example: [A,B,C] at 2 picks B, and after C is
								// removed indexOf(B) is 1. At 0 it picks B, which becomes index 0.
								if (mPosition == mFileInfoList.size() - 1) {
									nextInfo = mFileInfoList.get(mPosition - 1);
								} else {
									nextInfo = mFileInfoList.get(mPosition + 1);
								}
								if (!mFileInfoList.isEmpty()) {
									mFileInfoList.remove(mPosition);
								}
								mPosition = mFileInfoList.indexOf(nextInfo);
								fileInfo = mFileInfoList.get(mPosition);
								Log.i("devtrace", " 删除后  mPosition  " + mPosition);
								// The adapter is rebuilt over the shortened list.
								// setIsDelete(true) and notifyChangeInPosition(1) are set before
								// notifyDataSetChanged, and the flag is cleared again after the
								// notifications are done.
								if (adapter != null) {
									adapter = null;
								}

								adapter = new CommomFragmentPagerAdapter(getSupportFragmentManager(), mFileInfoList,
										mFileInfoList.get(mPosition), mPosition);
								mViewPager.setAdapter(adapter);

								adapter.setIsDelete(true);
								// The source lost one item, so the counter denominator shrinks
								// with it.
								totalCount--;
								adapter.notifyChangeInPosition(1);
								adapter.notifyDataSetChanged();

								mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
								mViewPager.addOnPageChangeListener(mOnPageChangeListener);
								mViewPager.setCurrentItem(mPosition);
								setImageTitle(mPosition);
							}

							ToastUtils.show(activity, R.string.encrypt_file_success);
							// Listeners hear about the change through notifyHistoryData here,
							// while the single-item branch uses notifyData.
							if (activity != null && activity instanceof BaseActivity) {
								((BaseActivity) activity).notifyHistoryData(info, from, fileType);
							}
							adapter.setIsDelete(false);
						}
					}

					@Override
					public void onError(Exception e) {
						dismissLoadingDialog();
						ToastUtils.show(activity, R.string.encrypt_file_failed);
					}

					@Override
					public void onCancel() {
						dismissLoadingDialog();
					}

					@Override
					public void onProgress(CommandProgress downloadProgress) {

					}

					@Override
					public void onComplete() {

					}
				});
				mEncryptTask = deviceManger.executeCommand(encryptFilesCommand);
			}
		}
	}

	/**
	 * 上传(备份)
	 */
	private void upload() {
		// Upload runs only after the user confirms. Cancel just closes the dialog.
		new AlertDialog.Builder(activity)
				.setMessage(R.string.dialog_upload)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startUpload();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Backs up only the current photo with the type set to Photo. A running upload makes this a
	 * silent no-op, and a missing device shows the not_cloud_disk toast.
	 */
	private void startUpload() {
		DeviceManger deviceManger = getDeviceManger();
		Collection<FileInfo> selectList = new ArrayList<FileInfo>();
		selectList.add(mFileInfoList.get(mPosition));
		if ((mUploadTask == null || mUploadTask.isDone())) {
			if (deviceManger != null && deviceManger.isConnected()) {
				SyncFileCommand syncFileCommand = new SyncFileCommand(activity);
				syncFileCommand.setFileInfoList(selectList);
				syncFileCommand.setType(FileType.Photo);
				syncFileCommand.setCommandListener(new CommandListener<Void>() {
					@Override
					public void onStart() {
						showLoadingDialog(R.string.dialog_upload_loading, false);
					}

					@Override
					public void onResult(Void downloadResult) {
						dismissLoadingDialog();
						ToastUtils.show(activity, R.string.upload_success);
					}

					@Override
					public void onError(Exception e) {
						dismissLoadingDialog();
						ToastUtils.show(activity, R.string.upload_failed);
					}

					@Override
					public void onCancel() {
						dismissLoadingDialog();
					}

					@Override
					public void onProgress(CommandProgress downloadProgress) {
						// The progress percent is truncated to an int for the loading dialog.
						updateLoadingDialog(downloadProgress.getMessage(), (int) downloadProgress.getProgressPercent());
					}

					@Override
					public void onComplete() {

					}
				});
				mUploadTask = deviceManger.executeCommand(syncFileCommand);
			} else {
				ToastUtils.show(activity, R.string.not_cloud_disk);
			}
		}
	}

	/**
	 * A photo from the udisk is handed to LocalDiskActivity instead of being downloaded by a
	 * command here. Every other source goes through startDownload.
	 */
	private synchronized void download() {
		if (from.equals("from_udisk")) {
			Collection<FileInfo> selectList = new ArrayList<FileInfo>();
			selectList.add(fileInfo);
			LocalDiskActivity.launch(activity, selectList, fileType, false);
		} else {
			startDownload();
		}
	}

	private void startDownload() {
		if (mDownloadTask == null || mDownloadTask.isDone()) {
			DeviceManger deviceManger = getDeviceManger();
			if (deviceManger != null && deviceManger.isConnected()) {
				// The command's id comes from backupInfo when the photo belongs to a backup,
				// otherwise from the photo's own moid. The file goes to the fixed picture download
				// folder.
				DownloadFileCommand downloadFileCommand =
						new DownloadFileCommand(this,
								(backupInfo != null ? backupInfo.getMoId() : fileInfo.getMoid()));
				Collection<FileInfo> selectList = new ArrayList<FileInfo>();
				selectList.add(fileInfo);
				downloadFileCommand.setFileInfoList(selectList);
				downloadFileCommand.setFrom(from);
				downloadFileCommand.setLocalDir(Constants.HAME_DOWNLOAD_PICTURE);
				downloadFileCommand.setCommandListener(new CommandListener<Void>() {

					@Override
					public void onStart() {
						showLoadingDialog(R.string.dialog_record_loading, false);
					}

					@Override
					public void onResult(Void downloadResult) {
						dismissLoadingDialog();
						ToastUtils.show(activity, R.string.download_success);
					}

					@Override
					public void onError(Exception e) {
						dismissLoadingDialog();
						ToastUtils.show(activity, R.string.download_failed);
					}

					@Override
					public void onCancel() {
						dismissLoadingDialog();
					}

					@Override
					public void onProgress(CommandProgress downloadProgress) {
						updateLoadingDialog(downloadProgress.getMessage(), (int) downloadProgress.getProgressPercent());
					}

					@Override
					public void onComplete() {

					}
				});
				mDownloadTask = deviceManger.executeCommand(downloadFileCommand);
			}
		}
	}

	/**
	 * After confirmation the command is chosen as follows. A backup photo uses DeleteFileCommand
	 * with the backup's id whatever the source. Local photos are removed from disk directly. Udisk
	 * and media photos use DeleteMediaFileCommand. Encrypted photos use DeleteDecryptFileCommand
	 * with the control password. Any other source does nothing.
	 */
	private void delete() {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.dialog_delete)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Collection<FileInfo> selectList = new ArrayList<>();
						selectList.add(fileInfo);
						if (backupInfo != null) {
							DeleteFileCommand deleteFileCommand = new DeleteFileCommand(activity,
									backupInfo.getMoId());
							deleteFileCommand.setDeleteList(selectList);

							startDelete(deleteFileCommand);
						} else {
							if (from.equals("from_local")) {
								startDeleteLocalData();
							} else if (from.equals("from_udisk") || from.equals("from_media")) {
								DeleteMediaFileCommand deleteFileCommand =
										new DeleteMediaFileCommand(activity, 0);
								deleteFileCommand.setDeleteList(selectList);
								startDelete(deleteFileCommand);
							} else if (from.equals("from_encrypt")) {
								// pass is refreshed only when a device is connected, otherwise the
								// last cached value is sent with the command.
								DeviceManger deviceManger = getDeviceManger();
								if (deviceManger != null && deviceManger.isConnected()) {
									pass = deviceManger.getControlPass();
								}
								DeleteDecryptFileCommand deleteFileCommand = new DeleteDecryptFileCommand(activity, 0);
								deleteFileCommand.setFrom("from_encrypt");
								deleteFileCommand.setDeleteList(selectList);
								deleteFileCommand.setPass(pass);
								startDelete(deleteFileCommand);
							}
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}


	/**
	 * 提示并删除无效的图片
	 */
	public void deleteInvalidPhoto() {
		// Same branching as delete, behind a message that the photo is invalid, and reachable from
		// outside this class.
		new AlertDialog.Builder(activity)
				.setMessage(R.string.file_invalid_delete)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Collection<FileInfo> selectList = new ArrayList<>();
						selectList.add(fileInfo);
						if (backupInfo != null) {
							DeleteFileCommand deleteFileCommand = new DeleteFileCommand(activity,
									backupInfo.getMoId());
							deleteFileCommand.setDeleteList(selectList);

							startDelete(deleteFileCommand);
						} else {
							if (from.equals("from_local")) {
								startDeleteLocalData();
							} else if (from.equals("from_udisk") || from.equals("from_media")) {
								DeleteMediaFileCommand deleteFileCommand =
										new DeleteMediaFileCommand(activity, 0);
								deleteFileCommand.setDeleteList(selectList);
								startDelete(deleteFileCommand);
							} else if (from.equals("from_encrypt")) {
								DeviceManger deviceManger = getDeviceManger();
								if (deviceManger != null && deviceManger.isConnected()) {
									pass = deviceManger.getControlPass();
								}
								DeleteDecryptFileCommand deleteFileCommand = new DeleteDecryptFileCommand(activity, 0);
								deleteFileCommand.setFrom("from_encrypt");
								deleteFileCommand.setDeleteList(selectList);
								deleteFileCommand.setPass(pass);
								startDelete(deleteFileCommand);
							}
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * When a delete is still running or no device is connected, it only dismisses the loading
	 * dialog. The listener removes a cloud photo from the pager with the same pattern as
	 * encryption.
	 */
	private void startDelete(DeviceCommand<Void> deleteFileCommand) {
		if (mDeleteTask == null || mDeleteTask.isDone()) {
			DeviceManger deviceManger = getDeviceManger();
			if (deviceManger != null && deviceManger.isConnected()) {
				if (deleteFileCommand != null) {
					deleteFileCommand.setCommandListener(new CommandListener<Void>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onResult(Void deleteResult) {
							dismissLoadingDialog();
							if (fileInfo.getCloudUrl() != null && !fileInfo.getCloudUrl().equals("")) {
								FileInfo info = fileInfo;
								if (mFileInfoList != null) {
									if (mFileInfoList.size() == 1) {
										if (from.equals("from_encrypt")) {
											// For the last photo of an encrypted source,
											// subscribers learn of the removal through an
											// EncryptEvent. Other sources use notifyData. Then the
											// viewer closes.
											EventBus.getDefault().post(new EncryptEvent(info));
										} else if (activity != null && activity instanceof BaseActivity) {
											((BaseActivity) activity).notifyData(info, from, fileType);
										}
										ToastUtils.show(activity, R.string.delete_success);
										PhotoDetailActivity.this.finish();
										return;
									}
									PhotoDetailFragment fragment = (PhotoDetailFragment) getCurrentBaseFragment();
									adapter.setCurDeleteFragment(fragment);
									adapter.notifyDataSetChanged();
									//取出上一个或者下一个显示
									FileInfo nextInfo;
									if (mPosition == mFileInfoList.size() - 1) {
										nextInfo = mFileInfoList.get(mPosition - 1);
									} else {
										nextInfo = mFileInfoList.get(mPosition + 1);
									}
									if (!mFileInfoList.isEmpty()) {
										mFileInfoList.remove(mPosition);
									}
									mPosition = mFileInfoList.indexOf(nextInfo);
									fileInfo = mFileInfoList.get(mPosition);
									// Decremented before the rebuild and setImageTitle, so the new
									// title already shows the smaller total.
									totalCount--;
									Log.i("devtrace", " 删除后  mPosition  " + mPosition + " totalCount = " + totalCount);
									if (adapter != null) {
										adapter = null;
									}

									adapter = new CommomFragmentPagerAdapter(getSupportFragmentManager(), mFileInfoList,
											mFileInfoList.get(mPosition), mPosition);
									mViewPager.setAdapter(adapter);

									adapter.setIsDelete(true);
									adapter.notifyChangeInPosition(1);
									adapter.notifyDataSetChanged();

									mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
									mViewPager.addOnPageChangeListener(mOnPageChangeListener);
									mViewPager.setCurrentItem(mPosition);
									setImageTitle(mPosition);
								}

								ToastUtils.show(activity, R.string.delete_success);
								// When other photos remain, encrypted sources again post an
								// EncryptEvent, while others call notifyHistoryData.
								if (from.equals("from_encrypt")) {
									EventBus.getDefault().post(new EncryptEvent(info));
								} else if (activity != null && activity instanceof BaseActivity) {
									((BaseActivity) activity).notifyHistoryData(info, from, fileType);
								}
								adapter.setIsDelete(false);
							}
						}

						@Override
						public void onError(Exception e) {
							dismissLoadingDialog();
							ToastUtils.show(activity, R.string.delete_failed);
						}

						@Override
						public void onCancel() {
							dismissLoadingDialog();
						}

						@Override
						public void onProgress(CommandProgress deleteProgress) {
						}

						@Override
						public void onComplete() {

						}
					});
					mDeleteTask = deviceManger.executeCommand(deleteFileCommand);
				}
			} else {
				dismissLoadingDialog();
			}
		} else {
			dismissLoadingDialog();
		}
	}


	/**
	 * Removes the file straight from local storage with no device command, and nothing happens
	 * when the path is null or empty. The pager then follows the same removal steps, and
	 * notifyData runs in both branches. Any exception on the way shows the delete-failed toast.
	 */
	private void startDeleteLocalData() {
		if (fileInfo.getPath() != null && !fileInfo.getPath().equals("")) {
			FileInfo info = fileInfo;
			try {
				File file = new File(info.getPath());
				if (file.exists()) {
					file.delete();
				}
				if (mFileInfoList != null) {
					if (mFileInfoList.size() == 1) {
						if (activity != null && activity instanceof BaseActivity) {
							((BaseActivity) activity).notifyData(info, from, fileType);
						}
						ToastUtils.show(activity, R.string.delete_success);
						PhotoDetailActivity.this.finish();
					} else {
						PhotoDetailFragment fragment = (PhotoDetailFragment) getCurrentBaseFragment();
						adapter.setCurDeleteFragment(fragment);
						adapter.notifyDataSetChanged();
						//取出上一个或者下一个显示
						FileInfo nextInfo;
						if (mPosition == mFileInfoList.size() - 1) {
							nextInfo = mFileInfoList.get(mPosition - 1);
						} else {
							nextInfo = mFileInfoList.get(mPosition + 1);
						}
						if (!mFileInfoList.isEmpty()) {
							mFileInfoList.remove(mPosition);
						}
						mPosition = mFileInfoList.indexOf(nextInfo);
						fileInfo = mFileInfoList.get(mPosition);
						Log.i("devtrace", " 删除后  mPosition  " + mPosition);
						if (adapter != null) {
							adapter = null;
						}

						adapter = new CommomFragmentPagerAdapter(getSupportFragmentManager(), mFileInfoList,
								mFileInfoList.get(mPosition), mPosition);
						mViewPager.setAdapter(adapter);

						adapter.setIsDelete(true);
						totalCount--;
						adapter.notifyChangeInPosition(1);
						adapter.notifyDataSetChanged();

						mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
						mViewPager.addOnPageChangeListener(mOnPageChangeListener);
						mViewPager.setCurrentItem(mPosition);
						setImageTitle(mPosition);

						if (activity != null && activity instanceof BaseActivity) {
							((BaseActivity) activity).notifyData(info, from, fileType);
						}
						ToastUtils.show(activity, R.string.delete_success);
					}
				}
			} catch (Exception e) {
				ToastUtils.show(activity, R.string.delete_failed);
			}
		}
	}

	/**
	 * Only the photo at mPosition is shared.
	 */
	private void share() {
		Collection<FileInfo> selectList = new ArrayList<FileInfo>();
		selectList.add(mFileInfoList.get(mPosition));
		startShare(selectList);
	}

	/**
	 * For a local source the files are shared from their own paths, and entries whose file is
	 * missing are skipped. Every other source first downloads a copy, after confirmation.
	 */
	private synchronized void startShare(Collection<FileInfo> selectedList) {
		List<ShareDataInfo> list = new ArrayList<ShareDataInfo>();
		ArrayList<Uri> uris = new ArrayList<Uri>();
		if (from != null && from.equals("from_local")) {
			for (FileInfo info : selectedList) {
				if (info != null) {
					ShareDataInfo sInfo = new ShareDataInfo();
					File file = new File(info.getPath());
					if (file.exists()) {
						sInfo.setFile(file);
						FileType type = info.getFileType();
						sInfo.setFileType(type);
						list.add(sInfo);
						Uri u = Uri.fromFile(sInfo.getFile());
						uris.add(u);
					}
				}
			}
			shareLocalFiles(list, uris);
		} else {
			downloadShare(selectedList);
		}
	}

	/**
	 * One URI uses ACTION_SEND and several use ACTION_SEND_MULTIPLE. The MIME type follows the
	 * first entry only. An empty list makes list.get(0) throw, which the catch turns into the
	 * share-failed toast.
	 */
	private void shareLocalFiles(List<ShareDataInfo> list, ArrayList<Uri> uris) {
		try {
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
			// NEW_TASK lets the chooser start as its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getString(R.string.share);
			activity.startActivity(Intent.createChooser(intent, getString(R.string.share)));
		} catch (Exception e) {
			ToastUtils.show(activity, R.string.file_share_failed);
		}
	}

	/**
	 * Asks for confirmation before downloading a copy to share. Cancel does nothing further.
	 */
	private void downloadShare(final Collection<FileInfo> selectedList) {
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
				})
				.show();
	}

	/**
	 * Also records isShare as a side effect, which onStop and onResume read. A non-share download
	 * goes to a folder chosen by source. A share download goes to the app's external cache, or to
	 * the internal cache when getExternalCacheDir returns null. The .nomedia file keeps media
	 * scanners from indexing those copies.
	 */
	private String getRootShareLocalDir(boolean isShare) {
		this.isShare = isShare;
		String s;
		if (!isShare) {
			if (from.equals("from_history")) {
				s = Constants.ROOT_SD_PIC;
			} else if (from.equals("from_media")) {
				s = Constants.HAME_DOWNLOAD_PICTURE;
			} else {
				s = Constants.HAME_DOWNLOAD;
			}
		} else {
			File pathFile = activity.getExternalCacheDir();
			if (pathFile == null) {
				pathFile = activity.getCacheDir();
			}
			File nomedia = new File(pathFile, ".nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			s = pathFile.getAbsolutePath();
		}
		return s;
	}

	/**
	 * Encrypted and udisk sources download into the cache, the others into their regular folders.
	 * The command id comes from backupInfo or from the first selected item.
	 */
	private void startDownloadForShare(final Collection<FileInfo> selectedList) {
		if (mDownloadTask == null || mDownloadTask.isDone()) {
			DeviceManger deviceManger = getDeviceManger();
			if (deviceManger != null && deviceManger.isConnected()) {
				List<FileInfo> dataSelectList = new ArrayList<>();
				dataSelectList.addAll(selectedList);
				DownloadFileCommand downloadFileCommand =
						new DownloadFileCommand(this,
								(backupInfo != null ? backupInfo.getMoId() : dataSelectList.get(0).getMoid()));
				downloadFileCommand.setFileInfoList(selectedList);
				downloadFileCommand.setFrom(from);
				if (!from.equals("from_encrypt") && !from.equals("from_udisk")) {
					downloadFileCommand.setLocalDir(getRootShareLocalDir(false));
				} else {
					downloadFileCommand.setLocalDir(getRootShareLocalDir(true));
				}
				downloadFileCommand.setCommandListener(new CommandListener<Void>() {
					@Override
					public void onStart() {
						showLoadingDialog(R.string.dialog_cache_loading, false);
					}

					@Override
					public void onResult(Void downloadResult) {
						dismissLoadingDialog();
						List<ShareDataInfo> list = new ArrayList<ShareDataInfo>();
						ArrayList<Uri> uris = new ArrayList<Uri>();
						// Each downloaded copy is looked up as shareDir/name, and the same source
						// test picks the same directory as the download did. Found files get their
						// path written back into the FileInfo. When none are found,
						// shareLocalFiles receives an empty list and shows the failure toast.
						for (FileInfo info : selectedList) {
							if (info != null) {
								ShareDataInfo sInfo = new ShareDataInfo();
								String shareDir;
								if (from.equals("from_encrypt") || from.equals("from_udisk")) {
									shareDir = getRootShareLocalDir(true);
								} else {
									shareDir = getRootShareLocalDir(false);
								}
								File file = new File(shareDir, info.getName());
								if (file.exists()) {
									info.setPath(file.getAbsolutePath());
									sInfo.setFile(file);
									FileType type = info.getFileType();
									sInfo.setFileType(type);
									list.add(sInfo);
									Uri u = Uri.fromFile(sInfo.getFile());
									uris.add(u);
								}
							}
						}
						shareLocalFiles(list, uris);
					}

					@Override
					public void onError(Exception e) {
						dismissLoadingDialog();
						ToastUtils.show(activity, R.string.download_failed);
					}

					@Override
					public void onCancel() {
						dismissLoadingDialog();
					}

					@Override
					public void onProgress(CommandProgress downloadProgress) {
						updateLoadingDialog(downloadProgress.getMessage(), (int) downloadProgress.getProgressPercent());
					}

					@Override
					public void onComplete() {

					}
				});
				mDownloadTask = deviceManger.executeCommand(downloadFileCommand);
			}
		}
	}

	/**
	 * Decrypting needs a connected device that already holds a control password. Both failure
	 * cases show the same not_cloud_disk toast.
	 */
	private void decrypt() {
		DeviceManger deviceManger = getDeviceManger();
		if (deviceManger != null && deviceManger.isConnected()) {
			pass = deviceManger.getControlPass();
			Log.i("devtrace", "pass empty = " + TextUtils.isEmpty(pass));
			if (!pass.isEmpty()) {
				startDecrypt();
			} else {
				ToastUtils.show(activity, R.string.not_cloud_disk);
			}
		} else {
			ToastUtils.show(activity, R.string.not_cloud_disk);
		}
	}

	/**
	 * 文件解密
	 */
	private void startDecrypt() {
		Collection<FileInfo> selectedList = new HashSet<FileInfo>();
		selectedList.add(fileInfo);
		if (selectedList.size() == 0) {
			ToastUtils.show(activity, R.string.please_select_file);
		} else {
			// The flag ties the next onActivityResult to this request. MyUdiskListActivity is
			// opened with request code 1 and the "from_decrypt" tag.
			decryptFlag = 1;
			MyUdiskListActivity.launchForResult(activity, selectedList, "from_decrypt", 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on request 1 returning result code 2 while the source is encrypted and the
		// flag is set. A true "result" extra with a cloud URL removes the photo with the usual
		// removal steps. It then posts an EncryptEvent and calls notifyHistoryData, or finishes at
		// once when it was the last photo.
		if (requestCode == 1 && resultCode == 2 && activity != null && from.equals("from_encrypt")) {
			if (decryptFlag == 1) {
				boolean result = data.getBooleanExtra("result", false);
				Log.i("devtrace", " 解密结果 = " + result);
				if (result) {
					if (fileInfo.getCloudUrl() != null && !fileInfo.getCloudUrl().equals("")) {
						FileInfo info = fileInfo;
						if (mFileInfoList != null) {
							if (mFileInfoList.size() == 1) {
								EventBus.getDefault().post(new EncryptEvent(info));
								PhotoDetailActivity.this.finish();
								return;
							}

							PhotoDetailFragment fragment = (PhotoDetailFragment) getCurrentBaseFragment();
							adapter.setCurDeleteFragment(fragment);
							adapter.notifyDataSetChanged();
							//取出上一个或者下一个显示
							FileInfo nextInfo;
							if (mPosition == mFileInfoList.size() - 1) {
								nextInfo = mFileInfoList.get(mPosition - 1);
							} else {
								nextInfo = mFileInfoList.get(mPosition + 1);
							}
							if (!mFileInfoList.isEmpty()) {
								mFileInfoList.remove(mPosition);
							}
							mPosition = mFileInfoList.indexOf(nextInfo);
							fileInfo = mFileInfoList.get(mPosition);
							Log.i("devtrace", " 删除后  mPosition  " + mPosition);
							if (adapter != null) {
								adapter = null;
							}

							adapter = new CommomFragmentPagerAdapter(getSupportFragmentManager(), mFileInfoList,
									mFileInfoList.get(mPosition), mPosition);
							mViewPager.setAdapter(adapter);

							adapter.setIsDelete(true);
							totalCount--;
							adapter.notifyChangeInPosition(1);
							adapter.notifyDataSetChanged();

							mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
							mViewPager.addOnPageChangeListener(mOnPageChangeListener);
							mViewPager.setCurrentItem(mPosition);
							setImageTitle(mPosition);
						}

						EventBus.getDefault().post(new EncryptEvent(info));
						if (activity != null && activity instanceof BaseActivity) {
							((BaseActivity) activity).notifyHistoryData(info, from, fileType);
						}

						adapter.setIsDelete(false);
					}
					decryptFlag = 0;
				}
			}
		}

	}

	/**
	 * true hides the toolbar and the bottom menu. false shows both again.
	 */
	public void hideAction(boolean isClicked) {
		Log.i("devtrace", "hideAction  isClicked = " + isClicked);
		if (isClicked) {
			toolbar.setVisibility(View.GONE);
			mBottomMenuView.hide();
		} else {
			toolbar.setVisibility(View.VISIBLE);
			mBottomMenuView.show();
		}
	}

	/**
	 * Prompts for the control password. Confirming sends it for checking, and cancelling closes
	 * the viewer.
	 */
	private void startComfirmAgain() {
		showInputPassDialog(getString(R.string.encrypt_input_control_pass),
				getString(R.string.encrypt_get_files_content),
				new InuputCallBack() {
					@Override
					public void onConfirm(String pass) {
						startConfirmPass(pass);
					}

					@Override
					public void onEncrypt(String newPass) {

					}

					@Override
					public void onModifyPass(String newPass, String reNewPass) {
					}

					@Override
					public void onCancel() {
						PhotoDetailActivity.this.finish();
					}
				});
	}

	/**
	 * Sends the entered password to the device for checking. On success it is stored on the device
	 * manager and copied into pass. On error a toast adds a message derived from the cause's
	 * localized text. Nothing is sent when no device is connected.
	 */
	private void startConfirmPass(final String passw) {
		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger != null && deviceManger.isConnected()) {
			EncryptpassConfirmCommand encryptpassConfirmCommand = new EncryptpassConfirmCommand(this, passw);

			encryptpassConfirmCommand.setCommandListener(new CommandListener<Void>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onResult(Void aVoid) {
					ToastUtils.show(activity, R.string.encrypt_compare_succeed);
					dismissLoadingDialog();
					deviceManger.setControlPass(passw);
					if (passw.isEmpty() || passw.equals(deviceManger.getControlPass())) {
						pass = deviceManger.getControlPass();
					}
				}

				@Override
				public void onError(Exception e) {
					ToastUtils.show(activity, getString(R.string.encrypt_compare_failed)
							+ ExceptionString.getErrorMessage(activity, e.getCause().getLocalizedMessage()));
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onProgress(CommandProgress progress) {
				}

				@Override
				public void onComplete() {
				}
			});

			deviceManger.executeCommand(encryptpassConfirmCommand);
		}
	}

	@Override
	public void onDeviceStateChanged(DeviceState deviceState, String udiskType) {

	}

	@Override
	protected void onStop() {
		// While a share is in progress the control password is remembered, so onResume can put it
		// back on the device manager.
		DeviceManger deviceManger = getDeviceManger();
		if (isShare && deviceManger != null) {
			pass = deviceManger.getControlPass();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the encrypted source runs these checks. The password saved for a share is restored
		// first, so coming back from the chooser does not ask again. After that, a connected
		// device with an empty password triggers the prompt.
		if (from.equals("from_encrypt")) {
			final DeviceManger deviceManger = getDeviceManger();
			if (isShare && !TextUtils.isEmpty(pass) && deviceManger != null) {
				deviceManger.setControlPass(pass);
				isShare = false;
			}
			if (deviceManger != null && deviceManger.isConnected() && deviceManger.getControlPass().isEmpty()) {
				startComfirmAgain();
			}
		}
	}
}
