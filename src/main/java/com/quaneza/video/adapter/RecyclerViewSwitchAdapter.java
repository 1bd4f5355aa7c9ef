/*
 * Binds a list of VideoInfo entries to a RecyclerView grid, each cell showing a poster loaded with
 * Glide and the entry's name, with sizes taken from dimension resources. Tapping a cell opens
 * VideoDetailActivity directly when the entry already carries items. Otherwise a background task
 * asks the server for the detail by name, and the private handler receives the JSON reply, builds
 * a VideoInfo from its data object and opens the same activity. The list, context and source
 * string all come from ContentAdapter.
 */
package com.quaneza.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.quaneza.video.R;
import com.quaneza.video.async.UnimportantTaskExecutor;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.model.VideoInfoDto;
import com.quaneza.video.ui.VideoDetailActivity;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerViewSwitchAdapter extends ContentAdapter {

    private LayoutInflater inflater;

    /**
     * soure goes to the base class and is read back through getSoure(), both as the request's
     * resouce parameter and as the EXTRA_SOURE_INFO extra.
     */
    public RecyclerViewSwitchAdapter(Context context, List<VideoInfo> mList,
                                     String soure) {
        super(context, mList, soure);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_count_switch, parent,
                false);
        GridViewHolder holder = new GridViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 int position) {
        GridViewHolder gholder = (GridViewHolder) holder;
        final VideoInfo info = super.getmList().get(position);
        // Placeholder and error image are the same drawable, so a null or failing URL still shows
        // moren; asBitmap() makes Glide decode the image as a still bitmap.
        Glide.with(super.getmContext())
                .load(info.getImg()).asBitmap().placeholder(R.drawable.moren)
                .error(R.drawable.moren).into(gholder.iv);
        // The listener captures the final info of this bind, and rebinding a recycled holder
        // replaces it, so a click acts on the entry the cell currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An entry with no item list is treated as incomplete: its full detail is fetched
                // by name off the UI thread, and the activity is started later from handler rather
                // than here.
                if (info.getItem() == null || info.getItem().isEmpty()) {
                    UnimportantTaskExecutor.execute((new Runnable() {
                        @Override
                        public void run() {
                            DataPref instance = DataPref.getInstance(getmContext());
                            // Builds a path such as movie/v1/showDetail?key=<encoded
                            // name>&resouce=<source>&channel=<channel>&imei=<encoded imei>; only
                            // the name and IMEI go through URL encoding.
                            StringBuilder param = new StringBuilder(
                                    "movie/v1/showDetail?key=");
                            // A null or empty adapter source falls back to HttpEngine.SOURE for
                            // the resouce parameter.
                            param.append(StringUtils.getUrlEncodedString(info.getName(), ""))
                                    .append("&resouce=")
                                    .append((getSoure() != null && !"".equals(getSoure())) ? getSoure() : HttpEngine.SOURE)
                                    .append("&channel=")
                                    .append(instance.getChannel())
                                    .append("&imei=")
                                    .append(StringUtils.getUrlEncodedString(instance.getIMEI(), ""));
                            HttpEngine engine = HttpEngine.getInstance(getmContext());
                            // The last argument 3 is the message code matched by case 3 in
                            // handler, which routes the reply to the branch that opens the detail
                            // screen.
                            engine.sendGet(param.toString(), 1, handler, 3);
                        }
                    }));

                } else {

                    Intent intent = new Intent(getmContext(),
                            VideoDetailActivity.class);
                    // The entry is put as an intent extra, so VideoInfo has to be Serializable or
                    // Parcelable.
                    intent.putExtra("EXTRA_VIDEO_INFO", info);
                    intent.putExtra("EXTRA_SOURE_INFO", getSoure());
                    getmContext().startActivity(intent);
                }
            }
        });
        // Text and image sizes are applied on every bind; these LinearLayout params assume tv and
        // iv sit directly inside a LinearLayout in item_count_switch.
        int height = getmContext().getResources().getDimensionPixelSize(
                R.dimen.fist_text_height);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, height);
        param.gravity = Gravity.CENTER;
        gholder.tv.setLayoutParams(param);
        gholder.tv.setText(info.getName());
        int width = getmContext().getResources().getDimensionPixelSize(
                R.dimen.fist_img_width);
        height = getmContext().getResources().getDimensionPixelSize(
                R.dimen.fist_img_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        gholder.iv.setLayoutParams(params);

    }


    /**
     * Counts straight from the base class list, so that list must not be null.
     */
    @Override
    public int getItemCount() {
        return super.getmList().size();
    }


    @Override
    public VideoInfo getItem(int position) {
        return super.getmList().get(position);
    }

    /**
     * Looks up the poster and title views once per inflated cell so binds skip findViewById.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private TextView tv;

        private GridViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the adapter and handleMessage runs there; msg.obj must hold the reply body as a
     * JSON String.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GsonBuilder gsonb = new GsonBuilder();
            // 整数值的double序列化为long
            gsonb.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                @Override
                public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                    if (src == src.longValue()) {
                        return new JsonPrimitive(src.longValue());
                    }
                    return new JsonPrimitive(src);
                }
            });

            Gson gson = gsonb.create();

            // Gson returns null for a null or empty body, and the check below turns that into an
            // empty map so the data lookup does not throw.
            Map<String, Object> retult = gson.fromJson((String) msg.obj,
                    new TypeToken<Map<String, Object>>() {
                    }.getType());

            if (null == retult) {
                retult = new HashMap<String, Object>();
            }

            switch (msg.what) {
                case 3:
                    if (retult.get("data") != null) {
                        // Gson turns nested JSON objects into LinkedTreeMap when the target type
                        // is Object, which is why data can be cast this way; a reply without data
                        // opens nothing.
                        VideoInfo videoInfo = VideoInfoDto.getVideoInfo((LinkedTreeMap<String, Object>) retult.get("data"));
                        Intent intent = new Intent(getmContext(), VideoDetailActivity.class);
                        intent.putExtra("EXTRA_VIDEO_INFO", videoInfo);
                        intent.putExtra("EXTRA_SOURE_INFO", getSoure());
                        getmContext().startActivity(intent);
                    }
                    break;
                default:
                    break;
            }

        }
    };


}
