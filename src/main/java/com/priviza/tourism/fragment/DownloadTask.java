/*
 * Loads a list of forum posts off the UI thread and binds them into a grid, with actions on each
 * row for opening a post, its author and its pictures, and for deleting and liking. The
 * constructor shows a progress dialog at once. doInBackground checks connectivity, fetches the
 * list synchronously through the static requestUrl and parses it with Gson. onPostExecute then
 * shows a toast for a null list or passes the list to showbbsItem, whose adapter convert callback
 * wires each row's listeners to asynchronous xUtils requests. Delete, like and reply share the pd2
 * dialog, and after a like or reply succeeds refreshTieziList refetches the post's category and
 * swaps the adapter's data. The adapter field is set only in showbbsItem, so the row actions and
 * refreshTieziList rely on it having run first.
 */
package com.priviza.tourism.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.activity.BBSDetailsActivity;
import com.priviza.tourism.activity.SpaceImageDetailActivity;
import com.priviza.tourism.activity.UserHomeDeatils;
import com.priviza.tourism.adapter.CommonAdapter;
import com.priviza.tourism.models.FriendBean;
import com.priviza.tourism.models.TieziBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.CircularImageView;
import com.priviza.tourism.utils.xUtilsImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载帖子刷新主界面的asynTask
 */
public class DownloadTask extends AsyncTask<RequestParams, Integer, List<TieziBean>> {
    /**
     * The host activity; every dialog, toast, preference read and started activity in the task
     * goes through it.
     */
    private Activity act;
    private FriendBean friend;
    private ProgressDialog pd;// 进度条对话框
    /**
     * Created in showbbsItem and read later by the delete, refresh and grid-click code, which all
     * assume it is already set.
     */
    private CommonAdapter<TieziBean> adapter;
    private GridView fragment_bbs_gv;
    private String url;
    /**
     * One loader serves both the post pictures and the author avatars.
     */
    private xUtilsImageLoader imageLoader;
    /**
     * The "user_config" preferences; their "userId" entry decides who sees the delete label and is
     * sent with a like.
     */
    private SharedPreferences sp;
    /**
     * Progress dialog shared by delete, like and refresh; each new action replaces the reference,
     * and whichever callback finishes dismisses the current one.
     */
    private ProgressDialog pd2;

    /**
     * The dialog is shown here rather than in onPreExecute, so it appears as soon as the task is
     * built; touching outside it cancels it.
     */
    public DownloadTask(Activity act, GridView fragment_bbs_gv, String url) {
        pd = ProgressDialog.show(act, null, "正在加载详情...");
        pd.setCanceledOnTouchOutside(true);
        this.act = act;
        this.fragment_bbs_gv = fragment_bbs_gv;
        this.url = url;
        imageLoader = new xUtilsImageLoader(act);
        sp = act.getSharedPreferences("user_config", Activity.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<TieziBean> doInBackground(RequestParams... params) {
        // Stays null when there is no network, which onPostExecute turns into the network-error
        // toast.
        ArrayList<TieziBean> tieziLists = null;

        if (checkNetworkState()) {

            // 请求帖子列表
            String result = requestUrl(params[0], url, HttpRequest.HttpMethod.GET);

            // If Gson throws, this empty list survives and the grid shows no posts instead of the
            // error toast; if requestUrl returned an empty string after a failure, Gson yields
            // null and the toast appears.
            tieziLists = new ArrayList<TieziBean>();
            Gson gson = new Gson();
            try {
                tieziLists = gson.fromJson(result, new TypeToken<List<TieziBean>>() {
                }.getType());
            } catch (Exception e1) {
                Log.e("downLoadTask", "解析错误!");
            }
        }
        // The dialog is closed on both the offline and online paths, and is skipped only when the
        // activity is already finishing.
        if (!act.isFinishing()) {
            // 关闭进度条对话框
            pd.dismiss();
        }
        return tieziLists;
    }

    @Override
    protected void onPostExecute(List<TieziBean> lists) {
        // Null means no network or an empty response; any non-null list, even an empty one, is
        // bound to the grid.
        if (lists == null) {
            Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT).show();
        } else {
            showbbsItem(lists);
        }
    }

    /**
     * Builds an adapter over lists with the item_bbs layout and installs it together with a grid
     * item-click handler; convert runs for each bound row and sets every view and listener of that
     * post.
     */
    private void showbbsItem(final List<TieziBean> lists) {
        adapter = new CommonAdapter<TieziBean>(act, lists, R.layout.item_bbs) {
            @Override
            public void convert(View view, final TieziBean item) {
                CircularImageView item_bbs_user_headimage = (CircularImageView) view.findViewById(R.id.item_bbs_user_headimage);// 头像
                TextView item_bbs_user_name = (TextView) view.findViewById(R.id.item_bbs_user_name);// 用户名
                TextView item_bbs_publish_title = (TextView) view.findViewById(R.id.item_bbs_publish_title);// 帖子标题
                TextView item_bbs_publish_body = (TextView) view.findViewById(R.id.item_bbs_publish_body);// 帖子内容
                TextView item_bbs_dianzan = (TextView) view.findViewById(R.id.item_bbs_dianzan);// 点赞
                TextView item_bbs_publish_time = (TextView) view.findViewById(R.id.item_bbs_publish_time);// 帖子创建的时间
                TextView item_bbs_publish_school = (TextView) view.findViewById(R.id.item_bbs_publish_school);// 帖子来自的学校
                TextView item_bbs_publish_comment_num = (TextView) view.findViewById(R.id.item_bbs_publish_comment_num);// 帖子评论的数量
                ImageView img1 = (ImageView) view.findViewById(R.id.item_bbs_img01);
                ImageView img2 = (ImageView) view.findViewById(R.id.item_bbs_img02);
                ImageView img3 = (ImageView) view.findViewById(R.id.item_bbs_img03);
                ImageView img4 = (ImageView) view.findViewById(R.id.item_bbs_img04);
                ImageView img5 = (ImageView) view.findViewById(R.id.item_bbs_img05);
                ImageView img6 = (ImageView) view.findViewById(R.id.item_bbs_img06);
                ArrayList<ImageView> imgList = new ArrayList<ImageView>();
                imgList.add(img1);
                imgList.add(img2);
                imgList.add(img3);
                imgList.add(img4);
                imgList.add(img5);
                imgList.add(img6);

                // Every picture slot is hidden first so that only as many stay visible as the post
                // has pictures; a post with two pictures shows img1 and img2.
                for (int j = 0; j < imgList.size(); j++) {
                    imgList.get(j).setVisibility(View.GONE);
                }
                // 帖子图片的网络路径
                ArrayList<String> picList = new ArrayList<String>();
                // Each relative path gets ConstantUlr.BASE_ULR prefixed, and slot i is made
                // visible for picture i.
                if (item.Pic != null) {
                    for (int i = 0; i < item.Pic.length; i++) {
                        picList.add(ConstantUlr.BASE_ULR + item.Pic[i]);
                        imgList.get(i).setVisibility(View.VISIBLE);
                    }
                }
                // All slots share one picList, so tapping any picture opens the viewer over the
                // whole set of this post's pictures.
                for (int i = 0; i < picList.size(); i++) {
                    imageLoader.display(imgList.get(i), picList.get(i));
                    imgList.get(i).setOnClickListener(new bigImageClickListener(picList));
                }
                LinearLayout bbs_details = (LinearLayout) view.findViewById(R.id.bbs_details);

                // A missing or empty avatar path still goes through the loader, with an empty URL
                // instead of a prefixed one.
                if (item.Touxiang != null && !"".equals(item.Touxiang)) {
                    imageLoader.display(item_bbs_user_headimage, ConstantUlr.BASE_ULR + item.Touxiang);
                } else {
                    imageLoader.display(item_bbs_user_headimage, "");
                }
                item_bbs_user_name.setText(item.Username);
                item_bbs_publish_title.setText(item.Title);
                item_bbs_publish_body.setText(item.Neirong);
                // Keeps the text up to the second colon, so "10:05:59" becomes "10:05"; the string
                // needs at least one colon for time[1] to exist.
                String[] time = item.Shijian.split(":");
                String date = time[0] + ":" + time[1];
                item_bbs_publish_time.setText(date);
                item_bbs_publish_school.setText("来自 : [" + item.Xuexiao + "]");
                item_bbs_publish_comment_num.setText(item.Huitiezongshu + "评论");

                TextView item_bbs_del = (TextView) view.findViewById(R.id.item_bbs_del);
                // The stored id is compared with the post's author id; only the author keeps the
                // delete label visible.
                String uid = sp.getString("userId", "");
                // 隐藏删帖子
                if (!uid.equals(item.Userid)) {
                    // INVISIBLE rather than GONE keeps the row layout the same for authors and
                    // other users.
                    item_bbs_del.setVisibility(View.INVISIBLE);
                }
                // Tapping the detail area opens the post page, passing the whole TieziBean as a
                // Serializable extra under "bean".
                bbs_details.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, BBSDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", item);
                        intent.putExtras(bundle);
                        act.startActivity(intent);
                    }
                });

                // 进入到用户详情页面
                item_bbs_user_headimage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The author's id is passed as the "userId" extra.
                        act.startActivity(new Intent(act, UserHomeDeatils.class).putExtra("userId", item.Userid));
                    }
                });

                // 删帖子
                item_bbs_del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deleting first asks for confirmation; only the positive button sends the
                        // request.
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setMessage("您确定要提交此信息吗？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!isFinishing()) {
                                    dialog.dismiss();
                                }
                                // pd2 is shown before delbbs so that it covers the whole request;
                                // both request callbacks close it.
                                pd2 = ProgressDialog.show(act, null, "正在加载详情...");
                                pd2.setCanceledOnTouchOutside(true);
                                delbbs(item);

                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (!isFinishing()) {

                                    dialog.dismiss();
                                }
                            }
                        });
                        // 生成一个对话框实例
                        AlertDialog ad = builder.create();
                        ad.show();

                    }

                    // Sends the post id as the delid query parameter of a GET, with 5000 ms given
                    // to HttpUtils as its timeout and a 1000 ms cache expiry; the outcome is
                    // handled in the callbacks.
                    private void delbbs(final TieziBean item) {
                        HttpUtils httpUtils = new HttpUtils(5000);
                        httpUtils.configCurrentHttpCacheExpiry(1000);
                        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.TIEZIDEL + "?delid=" + item.Tieziid,
                                new RequestCallBack<String>() {

                                    @Override
                                    public void onFailure(HttpException exception, String err) {
                                        pd2.dismiss();
                                        Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT).show();

                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> info) {
                                        String result = info.result;
                                        // pd2 is closed on success and on failure.
                                        pd2.dismiss();
                                        JSONObject json;
                                        try {
                                            json = new JSONObject(result);
                                            // A response missing status or message throws
                                            // JSONException here, which is only printed, so the
                                            // user sees no toast in that case.
                                            String status = json.getString("status");
                                            String message = json.getString("message");

                                            // Status "1" means success; any other status shows the
                                            // server's message.
                                            if ("1".equals(status)) {
                                                Toast.makeText(act, "帖子删除成功 !", Toast.LENGTH_SHORT).show();
                                                // On success the post is removed from the list the
                                                // adapter now shows, and the grid is redrawn
                                                // without refetching.
                                                mDatas.remove(item);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                    }
                });

                // 点赞
                item_bbs_dianzan.setText("点赞" + item.Renqi);
                // The label shows the count from the last fetched list; tapping it shows pd2, and
                // the success path leaves dismissal to refreshTieziList while the other paths
                // dismiss it here.
                item_bbs_dianzan.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pd2 = ProgressDialog.show(act, null, "正在加载详情...");
                        pd2.setCanceledOnTouchOutside(true);
                        String uid = sp.getString("userId", "");
                        HttpUtils httpUtils = new HttpUtils(5000);
                        httpUtils.configCurrentHttpCacheExpiry(3000);
                        // Sends the post id and the stored user id as query parameters.
                        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.DIANZAN + "?tieziid=" + item.Tieziid + "&userid=" + uid,
                                new RequestCallBack<String>() {

                                    @Override
                                    public void onFailure(HttpException exception, String err) {
                                        pd2.dismiss();
                                        Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> info) {
                                        String result = info.result;
                                        JSONObject json;
                                        try {
                                            json = new JSONObject(result);
                                            String status = json.getString("status");
                                            String message = json.getString("message");

                                            if ("1".equals(status)) {
                                                Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
                                                // A successful like refetches the whole category
                                                // list so the like count shown comes from the
                                                // server; the refetch closes pd2.
                                                refreshTieziList(item);
                                            } else {
                                                pd2.dismiss();
                                                Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            pd2.dismiss();
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                });
            }
        };
        // Replaces any adapter already set on the grid.
        fragment_bbs_gv.setAdapter(adapter);
        // 帖子的点击事件
        fragment_bbs_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Tapping a grid cell also opens the post details, looked up by position.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(act, BBSDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes the list the adapter now shows, including data later set
                // through setmDatas.
                bundle.putSerializable("bean", adapter.getItem(position));
                intent.putExtras(bundle);
                act.startActivity(intent);
            }
        });

    }

    // 回复帖子
    public <T> void requestUrl(RequestParams params, final TieziBean item) {
        // Sends a reply with caller-built params to ConstantUlr.HUITIE; this method shows no
        // progress dialog itself, and on success it reuses refreshTieziList with the replied
        // post's category.
        HttpUtils httpUtils = new HttpUtils(10000);
        httpUtils.configCurrentHttpCacheExpiry(3000);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.HUITIE, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String err) {
                // A network failure only shows a toast; nothing is retried.
                Toast.makeText(act, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String result = info.result;
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    String status = json.getString("status");
                    String message = json.getString("message");

                    if ("1".equals(status)) {
                        Toast.makeText(act, "回复成功" + message, Toast.LENGTH_SHORT).show();
                        // A successful reply refreshes the list the same way a like does, through
                        // refreshTieziList().
                        refreshTieziList(item);

                    } else {
                        Toast.makeText(act, "回复失败" + message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 回复，点赞之后，刷新帖子列表
    private void refreshTieziList(TieziBean item) {
        // Maps the post's category text to a CategoryId: the four known names give "52" to "55",
        // and any other text, including null, falls back to "52".
        String fenlei = "52";
        if ("请吃".equals(item.Feilei)) {
            fenlei = "52";
        } else if ("请喝".equals(item.Feilei)) {
            fenlei = "53";
        } else if ("日记".equals(item.Feilei)) {
            fenlei = "54";
        } else if ("攻略".equals(item.Feilei)) {
            fenlei = "55";
        }

        RequestParams params = new RequestParams();
        // The id is sent as a body parameter named CategoryId.
        params.addBodyParameter("CategoryId", fenlei);

        HttpUtils httpUtils = new HttpUtils(10000);
        httpUtils.configCurrentHttpCacheExpiry(3000);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.TIEZILIAST, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String err) {
                // pd2 is dismissed only while the activity is still alive, in both the failure and
                // success callbacks.
                if (!act.isFinishing()) {
                    pd2.dismiss();
                }
                Toast.makeText(act, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String result = info.result;
                // A parse failure leaves this empty list, so the grid is cleared rather than
                // keeping the old posts.
                ArrayList<TieziBean> tieziLists = new ArrayList<TieziBean>();
                try {
                    Gson gson = new Gson();
                    tieziLists = gson.fromJson(result, new TypeToken<List<TieziBean>>() {
                    }.getType());
                } catch (Exception e) {
                    System.out.println("donwloadTask解析失败");
                }
                // setmDatas swaps the adapter's list, and notifyDataSetChanged redraws the rows,
                // which runs convert again with the fresh counts.
                adapter.setmDatas(tieziLists);
                adapter.notifyDataSetChanged();
                // 关闭进度条对话框
                if (!act.isFinishing()) {

                    pd2.dismiss();
                }
            }
        });

    }

    /**
     * Always returns false; unlike the act.isFinishing() checks elsewhere, it does not ask the
     * activity.
     */
    protected boolean isFinishing() {
        return false;
    }

    /**
     * Each row gets its own listener, which holds that row's picture URLs and picks the start
     * index from the id of the tapped view.
     */
    class bigImageClickListener implements View.OnClickListener {
        ArrayList<String> arr;

        public bigImageClickListener(ArrayList<String> arr) {
            this.arr = arr;
        }

        @Override
        public void onClick(View v) {
            // Ids img01 to img06 map to indexes 0 to 5, in the order the slots were filled; any
            // other id is ignored.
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

    // 打开图片查看器
    protected void imageBrower(int position, ArrayList<String> urls) {
        // The index is the picture the viewer opens on.
        showBigImage(String.valueOf(position), urls);
    }

    /**
     * The viewer receives the URL list under "images" and the start index as a string under
     * "position"; tapping the third picture sends "2".
     */
    private void showBigImage(String position, ArrayList<String> datas) {

        Intent intent = new Intent(act, SpaceImageDetailActivity.class);
        intent.putExtra("images", datas);
        intent.putExtra("position", position);
        act.startActivity(intent);
    }

    /**
     * 判断网络状态
     */
    public boolean checkNetworkState() {
        // Returns false when there is no active network, and otherwise whether the active network
        // is available.
        boolean flag = false;
        // 得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 去进行判断网络是否连接
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        return flag;
    }

    // 同步请求网络数据，返回响应字符串
    public static <T> String requestUrl(RequestParams params, String url, HttpRequest.HttpMethod method) {
        // Uses a 10000 ms timeout and a 3000 ms HttpUtils cache expiry.
        HttpUtils httpUtils = new HttpUtils(10000);
        String result = "";
        httpUtils.configCurrentHttpCacheExpiry(3000);

        try {
            ResponseStream responseStream;

            // sendSync blocks, so this static method must run off the UI thread, as it does when
            // called from doInBackground.
            responseStream = httpUtils.sendSync(method, url, params);

            // 以二进制数据方式响应的输入流
            InputStream input = responseStream.getBaseStream();
            // 专门用了保持字节的数据流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies the body in 1024-byte chunks until read returns -1; the finally block closes
            // the stream even if a read throws.
            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = input.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
            } finally {
                input.close();
            }
            // 把baos字节数组流 转换为 字符串
            result = new String(baos.toByteArray());
        } catch (Exception e) {
            // Any failure is printed and the method returns an empty string, never null; partly
            // read bytes are dropped because result is assigned only after the whole body has been
            // read.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sums the measured height of every item and returns 0 when the list has no adapter or no
     * items; each row view is built fresh through getView with a null convert view, and measure(0,
     * 0) passes size 0 in UNSPECIFIED mode so each row reports its natural height.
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
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        return totalHeight;
    }

}
