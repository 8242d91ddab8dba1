/*
 * Lets the user pick up to MAX_COUNT images from the shared DCIM and Pictures folders and returns
 * their absolute paths. onCreate first scans both folders into imgList and then binds that list to
 * a grid. A tap toggles the image's path in filelist, and the adapter reads filelist to set each
 * checkbox. The title bar's right button sends filelist back as the result and finishes the
 * screen.
 */
package com.example.logic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.priviza.tourism.R;
import com.priviza.tourism.adapter.CommonAdapter;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.utils.xUtilsImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 从相册(DCIM和Pictures目录)选择图片，最多6张。点"完成"把选中图片的路径放在"filelist"里返回
 */
public class ImgsActivity extends BaseActivity {
	/**
	 * The cap is checked in MyItemClickListener; a tap on a seventh unselected image only shows a
	 * toast.
	 */
	private static final int MAX_COUNT = 6;

	private GridView imgs_gridview;
	private List<String> imgList = new ArrayList<String>();// 相册里的所有图片
	private ArrayList<String> filelist = new ArrayList<String>();// 选中的图片
	private CommonAdapter<String> adapter;
	private xUtilsImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgs);
		initActivity();
		title_view_tv_center.setText("选择图片");
		title_view_tv_rigth.setText("完成");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		title_view_tv_rigth.setOnClickListener(new MyClickListener());
		imageLoader = new xUtilsImageLoader(this);

		// Both scans run before the adapter is built. The grid therefore shows DCIM images first
		// and then Pictures images, each in the depth-first, sorted order of findImgs.
		findImgs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findImgs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

		imgs_gridview = (GridView) findViewById(R.id.imgs_gridview);
		adapter = new CommonAdapter<String>(act, imgList, R.layout.item_imgs) {
			@Override
			public void convert(View view, String item) {
				ImageView item_imgs_iv = (ImageView) view.findViewById(R.id.item_imgs_iv);
				CheckBox item_imgs_cb = (CheckBox) view.findViewById(R.id.item_imgs_cb);
				imageLoader.display(item_imgs_iv, item);
				// Every bind reads the checked state from filelist, so notifyDataSetChanged after
				// a tap is enough to redraw the boxes.
				item_imgs_cb.setChecked(filelist.contains(item));
			}
		};
		imgs_gridview.setAdapter(adapter);
		imgs_gridview.setOnItemClickListener(new MyItemClickListener());
	}

	/**
	 * 递归查找目录下的图片文件(按扩展名)，隐藏的文件和目录跳过
	 */
	private void findImgs(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null when the folder is missing or unreadable; that folder then adds
		// nothing.
		if (files == null) {
			return;
		}
		// Sorting by path keeps the grid order stable between runs; a subfolder is descended into
		// at the point where it falls in that order.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isHidden()) {
				continue;
			}
			if (file.isDirectory()) {
				findImgs(file);
			} else if (isImage(file.getName())) {
				imgList.add(file.getAbsolutePath());
			}
		}
	}

	private boolean isImage(String name) {
		// Matching uses the lowercased name, so "A.JPG" passes as ".jpg"; files are chosen by
		// extension only, not by content.
		name = name.toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg")
				|| name.endsWith(".png") || name.endsWith(".bmp")
				|| name.endsWith(".gif");
	}

	/*
	 * 点击图片：选中或取消选中
	 */
	class MyItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String path = imgList.get(position);
			// Removing an already selected path is allowed even at the cap. Adding needs fewer
			// than MAX_COUNT selected, so with 6 chosen a tap on a new image only shows the toast.
			if (filelist.contains(path)) {
				filelist.remove(path);
			} else if (filelist.size() >= MAX_COUNT) {
				showToast("最多只能选择" + MAX_COUNT + "张图片");
			} else {
				filelist.add(path);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/*
	 * 完成：返回选中的图片路径
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			// filelist is an ArrayList and hence Serializable; the caller reads it from the result
			// extras under "filelist".
			bundle.putSerializable("filelist", filelist);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
