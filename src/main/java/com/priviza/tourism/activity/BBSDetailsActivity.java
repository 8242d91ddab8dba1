/*
 * Shows one forum post with its two-level comment thread and lets the user reply. onCreate fetches
 * the post by the Tieziid of the "bean" extra and parses the JSON into a TieziBean with Gson.
 * showbbsItem then fills the header views, closes the progress dialog, shows up to six images and
 * builds the comment list. Tapping a comment stores its Id in channel_id2 and sets
 * replyingToComment, so the send button's ClickListener adds channel_id2 to the reply. After a
 * successful reply, reloadComments fetches the post again and rebuilds the list. bbs_btn_send and
 * bbs_et_huifu are only assigned once showbbsItem has run.
 */
package com.priviza.tourism.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.adapter.CommonAdapter;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.FriendBean;
import com.priviza.tourism.models.TieziBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.CircularImageView;
import com.priviza.tourism.utils.xUtilsImageLoader;
import com.priviza.tourism.view.MyListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情
 */
public class BBSDetailsActivity extends BaseActivity {

	/**
	 * Container for the post body; it is made visible only after a successful load.
	 */
	private View bbs_body;
	private MyListView bbs_pinglun_lv;
	private EditText bbs_et_huifu;
	private Button bbs_btn_send;
	/**
	 * Replaced with a new adapter every time setDataToListView runs, including after each reload.
	 */
	private CommonAdapter<TieziBean.HuiFu> adapter;
	private xUtilsImageLoader imageLoader;
	/**
	 * Opened in onCreate; closed by showbbsItem on success or by either failure branch of the
	 * first request.
	 */
	private ProgressDialog pd;
	/**
	 * Read for "userId" when a reply is sent; the id is sent as an empty string if none is stored.
	 */
	private SharedPreferences sp;
	/**
	 * Id of the comment being replied to; it is sent as channel_id2 only while replyingToComment is true.
	 */
	private String channel_id2;
	/**
	 * Name of the comment author being replied to; used only to build the input hint.
	 */
	private String beihuifu;
	/**
	 * True after a comment row is tapped; cleared only when a reply succeeds.
	 */
	boolean replyingToComment = false;
	/**
	 * Holds the last user parsed after a tap on the header avatar.
	 */
	private FriendBean friend;
	

	/**
	 * The layout is set before any view is looked up; the operate bar is hidden on this screen.
	 */
	private void init() {
		setContentView(R.layout.activity_bbs_details);
		initActivity();
		title_view_ll_left.setOnClickListener(new OnClickBack());
		title_view_tv_center.setText("帖子详情");
		bbs_body = findViewById(R.id.bbs_body);
		bbs_pinglun_lv = (MyListView) findViewById(R.id.bbs_pinglun_lv);
		findViewById(R.id.bbs_operate).setVisibility(View.GONE);
		imageLoader = new xUtilsImageLoader(this);
		sp = getSharedPreferences("user_config", Context.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// 初始化ProgressDialog
		pd = ProgressDialog.show(act, null, "正在加载详情5...");
		// 设置点击进度对话框外的区域可取消对话框
		pd.setCanceledOnTouchOutside(true);
		Bundle bundle = getIntent().getExtras();
		// Only Tieziid of the passed bean is used; every displayed field comes from the server
		// response.
		TieziBean bean = (TieziBean) bundle.getSerializable("bean");

		// 5000 ms timeout for the first load.
		HttpUtils http = new HttpUtils(5000);

		// 设置当前请求的缓存时间
		http.configCurrentHttpCacheExpiry(1000);

		RequestParams params = new RequestParams();
		// The post id is sent under cId; reloadComments sends the same request.
		params.addBodyParameter("cId", bean.Tieziid);

		http.send(HttpRequest.HttpMethod.GET, ConstantUlr.TIEZIXIANGQING,
				params, new RequestCallBack<String>() {

					// A failure closes the dialog and says so; the post body stays hidden.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The dialog is only dismissed while the activity is not finishing, so its
						// window is not touched during teardown.
						if (!(act.isFinishing())) {
							pd.dismiss();
						}
						Toast.makeText(act, "网络连接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {

						String result = info.result;

						TieziBean tiezi = new TieziBean();
						Gson gson = new Gson();
						try {
							tiezi = gson.fromJson(result,
									new TypeToken<TieziBean>() {
									}.getType());
							bbs_pinglun_lv.setFocusable(false);
							showbbsItem(tiezi);
							bbs_pinglun_lv.setFocusable(true);

						} catch (Exception e) {

							// Parse errors and any exception thrown in showbbsItem end here; the
							// dialog is closed and the failure shown.
							System.out.println("donwloadTask解析失败");
							if (!(act.isFinishing())) {
								pd.dismiss();
							}
							Toast.makeText(act, "解析失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 展示item_bbs的视图
	private void showbbsItem(final TieziBean item) {
		// 用户头像
		CircularImageView item_bbs_user_headimage = (CircularImageView) findViewById(R.id.item_bbs_user_headimage);
		// 用户昵称
		TextView item_bbs_user_name = (TextView) findViewById(R.id.item_bbs_user_name);

		// 标题
		TextView item_bbs_publish_title = (TextView) findViewById(R.id.item_bbs_publish_title);
		// 帖子内容
		TextView item_bbs_publish_body = (TextView) findViewById(R.id.item_bbs_publish_body);
		// 帖子发表时间
		TextView item_bbs_publish_time = (TextView) findViewById(R.id.item_bbs_publish_time);
		// 高校名称
		TextView item_bbs_publish_school = (TextView) findViewById(R.id.item_bbs_publish_school);
		// 评论数
		TextView item_bbs_publish_comment_num = (TextView) findViewById(R.id.item_bbs_publish_comment_num);
		bbs_btn_send = (Button) findViewById(R.id.bbs_btn_send);
		bbs_et_huifu = (EditText) findViewById(R.id.bbs_et_huifu);

		// An empty Touxiang skips the avatar load; a null value does not equal "" and is still
		// requested.
		if (!"".equals(item.Touxiang)) {
			imageLoader.display(item_bbs_user_headimage, ConstantUlr.BASE_ULR + item.Touxiang);
		}
		item_bbs_user_name.setText(item.Username);
		item_bbs_publish_title.setText(item.Title);

		item_bbs_publish_body.setText(item.Neirong);

		// Shijian is split on colons and only the first two pieces are kept, which drops the
		// seconds; for example "12:30:45" becomes "12:30".
		String[] time=item.Shijian.split(":");
		String date=time[0]+":"+time[1];

		item_bbs_publish_time.setText(date);
		item_bbs_publish_school.setText("来自 :[" + item.Xuexiao + "]");
		item_bbs_publish_comment_num.setText(item.Huitiezongshu);
		// This is where the loading dialog closes on the success path.
		if (!(act.isFinishing())) {

			pd.dismiss();
		}
		bbs_body.setVisibility(View.VISIBLE);
		// 帖子的图片
		if (item.Pic != null) {
			setImageVisibility(item);

		}
		if (item.Huitie != null) {
			setDataToListView(item);

		}
		// 监听
		item_bbs_user_headimage.setOnClickListener(new ClickListener(item));
		// Both views share the ClickListener class, which picks its action by view id.
		bbs_btn_send.setOnClickListener(new ClickListener(item));
	}

	/**
	 * Splits Huitie into top-level comments (Classlayer "1") and replies (Classlayer "2"); any
	 * other value is dropped. Each reply is wrapped in a one-entry map keyed by its Parentid, so
	 * convert can find the replies to a comment through that comment's Id.
	 */
	private void setDataToListView(TieziBean bean) {
		List<TieziBean.HuiFu> classlay1 = new ArrayList<>();
		final List<HashMap<String, TieziBean.HuiFu>> classlay2 = new ArrayList<>();
		List<TieziBean.HuiFu> list = bean.Huitie;
		if (list != null) {
			for (TieziBean.HuiFu hui : list) {
				if ("1".equals(hui.Classlayer)) {
					// Inserting at the front and then reversing keeps the server order; for
					// example A, B, C becomes C, B, A and then A, B, C again.
					classlay1.add(0, hui);

				} else if ("2".equals(hui.Classlayer)) {
					HashMap<String, TieziBean.HuiFu> map = new HashMap<>();
					map.put(hui.Parentid, hui);
					classlay2.add(map);
				}
			}
		} else {
			return;
		}
		Collections.reverse(classlay1);
		// Replies are appended and then reversed, so those under one comment show in reverse of
		// the server order.
		Collections.reverse(classlay2);

		LinearLayout layout = (LinearLayout) findViewById(R.id.item_bbs_show_comment);

		// Each top-level comment row shows its author, text, school and time, plus a nested list
		// of its replies.
		adapter = new CommonAdapter<TieziBean.HuiFu>(act, classlay1,
				R.layout.item_pinglun) {

			@Override
			public void convert(View view, final TieziBean.HuiFu item) {
				CircularImageView pinglun_img = (CircularImageView) view
						.findViewById(R.id.pinglun_img);
				TextView item_bbs_commenter_name = (TextView) view
						.findViewById(R.id.item_bbs_commenter_name);
				TextView item_bbs_commenter_body = (TextView) view
						.findViewById(R.id.item_bbs_commenter_body);
				TextView pinglun_school = (TextView) view
						.findViewById(R.id.pinglun_school);

				TextView pinglun_time = (TextView) view
						.findViewById(R.id.pinglun_time);

				MyListView classlay2_pinglun = (MyListView) view
						.findViewById(R.id.classlay2_pinglun);
				LinearLayout ll_item = (LinearLayout) view
						.findViewById(R.id.ll_item);
				//点击评论，回复该评论
				ll_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						beihuifu = item.Huifu;
						bbs_et_huifu.setHint("回复 " + beihuifu + "" + " : ");
						channel_id2 = item.Id;
						replyingToComment = true;
					}
				});
				
				item_bbs_commenter_name.setText(item.Huifu);
				item_bbs_commenter_body.setText(item.Title);
				pinglun_school.setText("来自 : [" + item.Huifurenxuexiao + "]");
				pinglun_time.setText(item.Huifushijian);
				imageLoader.display(pinglun_img, ConstantUlr.BASE_ULR
						+ item.Huitietouxiang);
				
				// Every reply in classlay2 is checked against this comment's Id, so the work grows
				// with comments times replies.
				List<TieziBean.HuiFu> replies = new ArrayList<TieziBean.HuiFu>();

				for (HashMap<String, TieziBean.HuiFu> m : classlay2) {

					if (m.get(item.Id) != null) {
						TieziBean.HuiFu hui = m.get(item.Id);
						replies.add(hui);
					}
				}

				classlay2_pinglun
						.setAdapter(new CommonAdapter<TieziBean.HuiFu>(act,
								replies, R.layout.item_classlay2) {

							@Override
							public void convert(View view,
									final TieziBean.HuiFu item) {
								TextView classlay2_name = (TextView) view
										.findViewById(R.id.classlay2_name);
								TextView classlay2_content = (TextView) view
										.findViewById(R.id.classlay2_content);
								
								classlay2_name.setText(item.Huifu + " : ");
								classlay2_content.setText(item.Title);

							}

						});
				// The nested list is given the summed height of its rows, so all replies show
				// inside the outer row.
				int totalHeight = measureTotalHeight(classlay2_pinglun);
				android.view.ViewGroup.LayoutParams params = classlay2_pinglun
						.getLayoutParams();
				params.height = totalHeight;
				classlay2_pinglun.setLayoutParams(params);
				//评论的头像
				pinglun_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(act,
								UserHomeDeatils.class);
						Bundle bundle = new Bundle();
						bundle.putString("userId", item.Huifuid);
						intent.putExtras(bundle);
						act.startActivity(intent);
						
					}
				});
			}
		};
		bbs_pinglun_lv.setAdapter(adapter);
		// The outer list's height is the sum of its rows plus a fixed 230 px, so the list is laid
		// out at full length.
		int totalHeight = measureTotalHeight(bbs_pinglun_lv);
		android.view.ViewGroup.LayoutParams params = bbs_pinglun_lv
				.getLayoutParams();
		params.height = totalHeight + 230;
		bbs_pinglun_lv.setLayoutParams(params);
	}

	/**
	 * Sends a reply to HUITIE with a 10 s timeout. The response must be JSON with "status" and
	 * "message"; status "1" counts as success. On success the input and reply state are cleared
	 * and the comments are reloaded. A JSONException is only printed, and no toast is shown.
	 */
	public <T> void requestUrl(RequestParams params, final TieziBean item) {

		HttpUtils httpUtils = new HttpUtils(10000);

		httpUtils.configCurrentHttpCacheExpiry(300);
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.HUITIE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(act, "网络连接失败", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {

						String result = info.result;
						try {
							JSONObject json = new JSONObject(result);
							String status = json.getString("status");
							String message = json.getString("message");

							if ("1".equals(status)) {
								Toast.makeText(act, "回复成功" + message,
										Toast.LENGTH_SHORT).show();
								replyingToComment = false;

								bbs_et_huifu.setText("");
								channel_id2 = null;

								reloadComments(item);

							} else {
								Toast.makeText(act, "回复失败" + message,
										Toast.LENGTH_SHORT).show();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Sends the same request as onCreate, with a 6 s timeout, and rebuilds only the comment list.
	 * After a JsonSyntaxException it still goes on with the freshly created TieziBean.
	 */
	private void reloadComments(TieziBean item) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("cId", item.Tieziid);
		HttpUtils httpUtils = new HttpUtils(6000);
		httpUtils.configCurrentHttpCacheExpiry(300);

		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.TIEZIXIANGQING,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(act, "网络连接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {

						TieziBean tiezibean = new TieziBean();
						Gson gson = new Gson();
						try {
							tiezibean = gson.fromJson(info.result,
									new TypeToken<TieziBean>() {
									}.getType());
						} catch (JsonSyntaxException e) {
							Toast.makeText(act, "解析失败", Toast.LENGTH_SHORT).show();
						}
						setDataToListView(tiezibean);

					}
				});

	}
	//帖子的图片
	private void setImageVisibility(TieziBean bean) {
		ImageView item_bbs_img01 = (ImageView) findViewById(R.id.item_bbs_img01);
		ImageView item_bbs_img02 = (ImageView) findViewById(R.id.item_bbs_img02);
		ImageView item_bbs_img03 = (ImageView) findViewById(R.id.item_bbs_img03);
		ImageView item_bbs_img04 = (ImageView) findViewById(R.id.item_bbs_img04);
		ImageView item_bbs_img05 = (ImageView) findViewById(R.id.item_bbs_img05);
		ImageView item_bbs_img06 = (ImageView) findViewById(R.id.item_bbs_img06);
		ArrayList<String> arr = new ArrayList<String>();
		for (int i = 0; i < bean.Pic.length; i++) {
			if (bean.Pic[i] == null || "null".equals(bean.Pic[i])) {

			} else {
				arr.add(ConstantUlr.BASE_ULR + bean.Pic[i]);

			}
		}

		ArrayList<ImageView> imgs = new ArrayList<ImageView>();
		imgs.add(item_bbs_img01);
		imgs.add(item_bbs_img02);
		imgs.add(item_bbs_img03);
		imgs.add(item_bbs_img04);
		imgs.add(item_bbs_img05);
		imgs.add(item_bbs_img06);

		for (int i = 0; i < arr.size(); i++) {
			imageLoader.display(imgs.get(i), arr.get(i));
			imgs.get(i).setVisibility(View.VISIBLE);
			// Every view gets the whole URL list; the tapped view's id picks the start position.
			imgs.get(i).setOnClickListener(new bigImageClickListener(arr));
		}

	}

	/**
	 * Opens the viewer at the given position; the extras are keyed "images" and "position".
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		showBigImage(String.valueOf(position), urls);
	}

	/**
	 * The position is sent as a String extra, not an int.
	 */
	private void showBigImage(String position, ArrayList<String> datas) {
		Intent intent = new Intent(act, SpaceImageDetailActivity.class);

		intent.putExtra("images", datas);
		intent.putExtra("position", position);
		act.startActivity(intent);

	}

	/**
	 * 检查当前网络状态
	 */
	public boolean checkNetworkState() {
		boolean available = false;
		// 得到网络连接信息
		ConnectivityManager manager = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 去进行判断网络是否连接
		if (manager.getActiveNetworkInfo() != null) {
			available = manager.getActiveNetworkInfo().isAvailable();
		}
		return available;
	}

	//请求同步数据
	public static <T> String requestUrl(RequestParams params, String url,
			HttpRequest.HttpMethod method) {

		String result = "";

		HttpUtils httpUtils = new HttpUtils(10000);

		httpUtils.configCurrentHttpCacheExpiry(300);
		try {
			InputStream input = httpUtils.sendSync(method, url, params)
					.getBaseStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			try {
				while (true) {

					int len = input.read(buffer);
					if (len == -1) {
						break;
					} else {

						baos.write(buffer, 0, len);
					}
				}
			} finally {
				input.close();
			}
			// The bytes are decoded with the platform default charset.
			result = new String(baos.toByteArray());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Inflates each row through getView with no recycled view, measures it with unspecified size
	 * specs and sums the heights. Dividers and padding are not counted. Returns 0 when no adapter
	 * is set.
	 */
	public int measureTotalHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return 0;
		}

		int totalHeight = 0;

		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {

			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高

			System.out.println(listItem.getMeasuredHeight());
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

		}

		return totalHeight;

	}

	/**
	 * Bound to one post; handles the send button and the header avatar by view id.
	 */
	class ClickListener implements View.OnClickListener {
		TieziBean item;

		public ClickListener(TieziBean item) {

			this.item = item;

		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.bbs_btn_send:

				String content = bbs_et_huifu.getText().toString().trim();

				// Content that is empty after trimming shows a prompt and sends nothing.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(act, "请输入回复内容", Toast.LENGTH_SHORT).show();

				} else {

					String channel_id = item.Tieziid;
					String uid = sp.getString("userId", "");

					RequestParams params = new RequestParams();

					// channel_id2 is added only in reply-to-comment mode; otherwise the reply goes
					// to the post itself.
					if (replyingToComment) {
						System.out.println("二级");
						params.addBodyParameter("channel_id2", channel_id2);
					}

					params.addBodyParameter("content", content);
					params.addBodyParameter("channel_id", channel_id);
					params.addBodyParameter("uid", uid);

					if ("".equals(content) || content == null) {

						Toast.makeText(act, "请输入回复内容", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// The reply hint is cleared before sending; replyingToComment and channel_id2 are reset
						// only on success.
						bbs_et_huifu.setHint("");
						requestUrl(params, item);

					}

				}

				break;
			case R.id.item_bbs_user_headimage:

				// Fetches the poster's details with a 3 s timeout before opening their profile.
				HttpUtils httpUtils = new HttpUtils(3000);
				httpUtils.configCurrentHttpCacheExpiry(300);

				RequestParams params = new RequestParams();
				params.addBodyParameter("uId", item.Userid);

				httpUtils.send(HttpRequest.HttpMethod.GET,
						ConstantUlr.USERDETAIL, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {

								Toast.makeText(act, "网络连接失败",
										Toast.LENGTH_SHORT).show();

							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {

								String result = info.result;
								friend = new FriendBean();

								Gson gson = new Gson();
								try {

									friend = gson.fromJson(result,
											new TypeToken<FriendBean>() {
											}.getType());

								} catch (Exception e) {
									Toast.makeText(act, "解析失败",
											Toast.LENGTH_SHORT).show();
								}

								// 用户信息返回后再打开用户主页
								if (friend != null) {

									act.startActivity(new Intent(act, UserHomeDeatils.class)
											.putExtra("bean", friend));
								}

							}
						});

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Maps the six image view ids to start positions 0 to 5 in the shared URL list.
	 */
	class bigImageClickListener implements View.OnClickListener {
		ArrayList<String> arr;

		public bigImageClickListener(ArrayList<String> arr) {

			this.arr = arr;

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_bbs_img01:
				imageBrower(0, arr);

				break;
			case R.id.item_bbs_img02:
				imageBrower(1, arr);

				break;
			case R.id.item_bbs_img03:
				imageBrower(2, arr);

				break;
			case R.id.item_bbs_img04:
				imageBrower(3, arr);

				break;
			case R.id.item_bbs_img05:
				imageBrower(4, arr);

				break;
			case R.id.item_bbs_img06:
				imageBrower(5, arr);

				break;

			default:
				break;
			}

		}
	}
}
