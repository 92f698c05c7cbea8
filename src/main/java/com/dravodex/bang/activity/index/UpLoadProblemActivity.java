/*
 * Lets the user write a question, attach up to nine pictures and post both. The grid is backed by
 * photos, whose entry 0 is a fixed "add" placeholder and whose later entries each pair a preview
 * bitmap with the url of an already uploaded picture. Tapping the placeholder opens a
 * camera-or-gallery sheet, and onActivityResult re-saves the chosen image and calls httpPostPic at
 * once. On success the picture is appended to photos. Submit validates the text, joins the stored
 * urls into pictureUrls and calls httpPost with ADD. The field photo carries the preview from
 * onActivityResult to the upload callback, and outFile survives recreation through the saved
 * state.
 */
package com.dravodex.bang.activity.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.ImagePagerActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.common.cusview.MyGridView;
import com.dravodex.bang.common.dialog.ActionSheetDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.DensityUtil;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadProblemActivity extends BaseActivity{
	/**
	 * Grid whose positions match the indexes of photos, so position 0 is always the placeholder.
	 */
	private MyGridView flAddPicture;
	private EditText edtContent;
	private TextView tvSubmit;
	/**
	 * Entry 0 has only the key "photo"; entries added after an upload also carry "url", and
	 * removing one shifts the rest down.
	 */
	private List<Map<String,Bitmap>> photos;
	private CommAdapter adapter;
	/**
	 * Passed as the tag to HUDCallBack and compared with the flag that comes back in onSuccess.
	 */
	private final int ADD=1;
	/** * 使用照相机拍照获取图片 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 3;
	/** * 使用相册中的图片 */
	private static final int REQUESTCODE_PICK = 1;
	/** * 裁剪图片 */
	private static final int REQUESTCODE_CUTTING = 2;
	/**
	 * Preview bitmap set just before httpPostPic and read when the upload succeeds, to be stored
	 * with the returned url.
	 */
	private Bitmap photo;
	/**
	 * Target file handed to the camera; its path is written to and read back from the saved state.
	 */
	private File outFile;
	/**
	 * Comma-joined picture urls sent as PhotoList; it is rebuilt on each submit tap.
	 */
	private StringBuffer pictureUrls = null;
	private int addNumber = 0;

	@Override
	public void setContent() {
		setContentView(R.layout.activity_up_load_problem);
	}

	@Override
	public void initTitle() {

	}

	@Override
	public void initView() {
		// Created here because the submit handler only resets and appends to it.
		pictureUrls = new StringBuffer();
		flAddPicture = (MyGridView) findViewById(R.id.my_gridview_add_picture);
		edtContent = (EditText) findViewById(R.id.tv_add_problem_content);
		tvSubmit = (TextView) findViewById(R.id.tv_unload_problem);
		setPhotos();
	}

	@Override
	public void setListen() {
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String content = edtContent.getText().toString().trim();
				// Rejects text that is empty after trimming before any length check or request.
				if(!BasicTool.isNotEmpty(content)){
					T.showShort(UpLoadProblemActivity.this,"请输入评论内容!");
				}else if(content.length()>1000){
					T.showShort(UpLoadProblemActivity.this,"评论内容最多为1000个字符!");
				}else {
					// Built anew on every tap, so a retry after a failed post sends the same list.
					pictureUrls.setLength(0);
					// Only the placeholder is present, so PhotoList is sent as an empty string.
					if(photos.size()==1){
						pictureUrls.append("");
					}else{
						// Skips the placeholder so the loop below reads only real pictures. With
						// two pictures the result is "u1,u2,", which keeps a trailing comma.
						for(int i = 1;i < photos.size();i++){
							// entries after the placeholder also hold the uploaded url as a String
							pictureUrls.append(((Map) photos.get(i)).get("url")+",");
						}
					}
					// ADD selects the question-posting request in httpPost and onSuccess.
					httpPost(ADD,getString(R.string.submit_tip));
				}
			}
		});
		flAddPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Ten entries means the placeholder plus nine pictures, which is the limit for adding;
				// a picture can still be previewed.
				if(position==0 && photos.size()>=10){
					T.showShort(UpLoadProblemActivity.this,"发表问题图片最多为9张!");
				}else if(position==0){
					// Spacing between grid cells is set to 5dp each time the add cell is tapped.
					flAddPicture.setHorizontalSpacing(DensityUtil.dip2px(UpLoadProblemActivity.this, 5));
					flAddPicture.setVerticalSpacing(DensityUtil.dip2px(UpLoadProblemActivity.this, 5));
					popCheck();
				}else {
					// The preview array leaves out the placeholder, so tapping grid position 2
					// opens image_index 1, the second picture.
					String[] path = new String[photos.size()-1];
					for (int i = 0; i < photos.size()-1; i++) {
						String url = "" + ((Map) photos.get(i+1)).get("url");
						path[i] = BasicTool.getImageUrl(UpLoadProblemActivity.this, url);
					}
					Intent intent = new Intent(UpLoadProblemActivity.this, ImagePagerActivity.class);
					intent.putExtra("image_urls",path);
					intent.putExtra("image_index",position-1);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void httpPost(final int tag, String msg) {
		JSONObject parms = null;
		try {
			if(tag == ADD){
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "addAssistance");

				JSONObject model = new JSONObject();
				// UserId comes from the stored "mid" value, with "" as the default, and is sent as
				// a string.
				model.put("UserId", SPUtil.get(this, "mid", "") + "");
				model.put("Content", edtContent.getText().toString());
				model.put("PhotoList", pictureUrls.toString());

				// The model goes inside the request as a JSON string, not as a nested object.
				parms.put("model", model.toString());
			}
			OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
				@Override
				public void onFailure(Call call, IOException e) {
				}

				@Override
				public void onSuccess(Response response, JSONObject jsonObject, int flag) {
					try {
						if (flag == ADD) {
							// The screen closes only when "data" is non-empty; a missing "data"
							// key throws and shows the failure toast instead.
							if(BasicTool.isNotEmpty(jsonObject.getString("data"))){
								T.showShort(UpLoadProblemActivity.this,"发表问题成功!");
								finish();
							}
						}
					} catch (JSONException e) {
						T.showShort(UpLoadProblemActivity.this, "发表问题失败!");
					}
				}

				@Override
				public void onError(Response response, int code, Exception e) {

				}
			});
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setPhotos() {
		if(photos==null){
			// Built once with the placeholder, so later calls only refresh the adapter.
			photos = new ArrayList<Map<String, Bitmap>>();
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.jiatu);
			Map<String,Bitmap>mapBitmap = new HashMap<>();
			mapBitmap.put("photo",bmp);
			photos.add(mapBitmap);
		}
		if(adapter==null){
			adapter = new CommAdapter(this, photos, R.layout.item_write_evaluate_add_photo) {
				@Override
				public void convert(CommViewHolder holder,Map item) {
					ImageView imageView = (ImageView) holder.getView(R.id.iv_write_add_photo);
					ImageView imaDelView = (ImageView) holder.getView(R.id._iv_del_picture);
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					// The side is a quarter of the window width left after 120dp; e.g. 1080px wide
					// at density 3 gives (1080-360)/4 = 180px square.
					params.width = (DensityUtil.getWindowWidth(UpLoadProblemActivity.this)-DensityUtil.dip2px(UpLoadProblemActivity.this,120))/4;
					params.height = (DensityUtil.getWindowWidth(UpLoadProblemActivity.this)-DensityUtil.dip2px(UpLoadProblemActivity.this,120))/4;
					imageView.setLayoutParams(params);
					imageView.setImageBitmap((Bitmap) item.get("photo"));
					// The placeholder cell gets no delete button.
					if(holder.getPosition()==0){
						imaDelView.setVisibility(View.GONE);
					}
					// The tag stores the cell position so the click below knows which entry of
					// photos to remove.
					imaDelView.setTag(holder.getPosition());
					imaDelView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// After removal the later pictures shift down one place, and
							// notifyDataSetChanged redraws them with updated tags.
							int positon = Integer.valueOf(view.getTag() + "");
							photos.remove(positon);
							adapter.notifyDataSetChanged();
						}
					});
				}
			};
			flAddPicture.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}

	}

	private void httpPostPic(final File file, String msg) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("apikey", BasicTool.getApikey());
			params.put("action", "addfile");
			// The server file name is the current string from getCurString with a ".JPG" suffix.
			params.put("filename", BasicTool.getCurString() + ".JPG");
			List<File> files = null;
			if (files == null) {
				files = new ArrayList<File>();
			} else {
				files.clear();
			}
			files.add(file);
			// The tag 1 given here is not checked in this callback, since it only handles uploads.
			OkHttpHelper.getInstance().postPic(this, params, files, new HUDCallBack<JSONObject>(this, 1, msg) {
				@Override
				public void onFailure(Call call, IOException e) {

				}

				@Override
				public void onSuccess(Response response, JSONObject jsonObject, int flag) {
					try {
						// "data" holds the stored picture path; it is run through getImageUrl
						// before being kept.
						String url = jsonObject.getString("data");
						if (BasicTool.isNotEmpty(url)) {
							// holds both the Bitmap and its url String
							Map map = new HashMap();
							// Pairs the url with whatever preview photo holds when the response
							// arrives.
							map.put("photo", photo);
							map.put("url", BasicTool.getImageUrl(UpLoadProblemActivity.this, url));
							photos.add(map);
							// Setting the adapter again makes the grid redraw with the new entry.
							flAddPicture.setAdapter(adapter);
						}
					} catch (JSONException e) {
						T.showShort(UpLoadProblemActivity.this, "上传失败!");
					} catch (Exception e) {

					}
				}

				@Override
				public void onError(Response response, int code, Exception e) {

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void popCheck() {
		// Two-item sheet: the first item starts the camera, the second the gallery picker.
		new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				openCamera();
			}
		}).addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				skipPic();
			}
		}).show();
	}

	/**
	 * 打开相册
	 */
	private void skipPic() {
		// The chosen image comes back in onActivityResult under REQUESTCODE_PICK as a content uri.
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(pickIntent, REQUESTCODE_PICK);
	}

	/**
	 * 打开照相机
	 *
	 */
	private void openCamera() {
		// The camera opens only when external storage is mounted; otherwise the error is logged
		// and nothing opens.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 如果您要在文件目录上保存调用 getExternalFilesDir(String) Environment.DIRECTORY_PICTURES
			File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			// The file is named by the current millisecond time inside the public Pictures
			// directory.
			outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
			// With EXTRA_OUTPUT the camera writes the full image to outFile, which
			// onActivityResult then reads from disk.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} else {
			Log.e("CAMERA", "请确认已经插入SD卡");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera's output file comes back with the saved state when the screen is recreated.
		if (savedInstanceState != null && savedInstanceState.getString("outFile") != null) {
			outFile = new File(savedInstanceState.getString("outFile"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outFile != null) {
			outState.putString("outFile", outFile.getPath());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not read; a cancelled pick is caught by the null data check, and a
		// cancelled shot by the file existence and length check.
		switch (requestCode) {
			case REQUESTCODE_PICK:
				if (data == null || data.getData() == null) {
					return;
				}
				Uri uri = data.getData();
				File saveFile = BasicTool.getFileByUri(this, uri);
				// The picked file is decoded with the arguments 1000 and 1000 and re-saved under a
				// new millisecond name in the external storage root; that copy is uploaded, and an
				// 800 by 800 decode becomes the preview.
				Bitmap fromFile = BasicTool.getBitmapFromFile(saveFile,1000,1000);
				File file1 = BasicTool.saveFile(fromFile, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
				photo = BasicTool.getBitmapFromFile(file1,800,800);
				httpPostPic(file1, getString(R.string.img_uploading));
				break;

			case PHOTO_REQUEST_TAKEPHOTO:
				// The shot counts only if the camera actually wrote a non-empty file to outFile.
				if (outFile.exists() && outFile.isFile() && outFile.length() > 0) {
					Bitmap fromFile1 = BasicTool.getBitmapFromFile(outFile,1000,1000);
					File file = BasicTool.saveFile(fromFile1, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
					photo = BasicTool.getBitmapFromFile(file,800,800);
					httpPostPic(file, getString(R.string.upload_img));
				}
				break;

			default:
				break;
		}
		// The superclass still receives every result after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存裁剪之后的图片数据
	 *
	 */
	private void setPicToView(Intent picdata) {
		// Reads the bitmap returned in the "data" extra, as requested by "return-data" in
		// startPhotoZoom, then saves it and uploads it.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			if (photo != null) {
				File file = BasicTool.saveFile(photo, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
				httpPostPic(file, getString(R.string.img_uploading));
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Requests a square 400 by 400 crop of the given image, with the result expected under
		// REQUESTCODE_CUTTING.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		// return-data asks for the cropped bitmap inside the result intent rather than in a file.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}
}
