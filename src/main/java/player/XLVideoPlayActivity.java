/*
 * Full-screen player screen that works out a video source from its launch intent, builds an
 * IjkVideoHolder for it and shows that holder's root view. The holder lives in a static field
 * shared by all instances and subclasses, and ownHolder records the one this instance made so
 * onDestroy clears only its own. The holder is bound to the activity lifecycle so it receives the
 * activity's events.
 */
package player;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import player.widget.media.IjkVideoHolder;

public class XLVideoPlayActivity extends LifecycleActivity{
	public static IjkVideoHolder holder;
	private IjkVideoHolder ownHolder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏
		 requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏  
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  // 设置Window Flag  
		 WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏  
		
		String videoPath=getIntent().getStringExtra("videoPath");
		String title=getIntent().getStringExtra("videoTitle");
		int index=getIntent().getIntExtra("videoIndex", 0);
		Uri contentUri=null;
		//如果是外部调用本地地址，需要处理
		Intent intent = getIntent();
        String intentAction = intent.getAction();
        // An ACTION_VIEW launch replaces any videoPath extra with the intent data. ACTION_SEND
        // takes the EXTRA_STREAM uri; below API 14 it accepts only android.resource uris, using
        // their path, and finishes for any other scheme.
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                videoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                contentUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String scheme = contentUri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        finish();
                        return;
                    } else if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        videoPath = contentUri.getPath();
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        finish();
                        return;
                    } else {
                        finish();
                        return;
                    }
                }
            }
        }
        // For example, an ACTION_SEND launch on API 14 or later with no videoPath extra plays
        // contentUri.toString().
        if(videoPath==null&&contentUri!=null){
        	videoPath=contentUri.toString();
        }
        if(TextUtils.isEmpty(videoPath)){
        	Toast.makeText(this, "应版权方要求无法播放,请使用【网站推荐】", Toast.LENGTH_LONG).show();
        	finish();
        	return;
        }
		// init must assign the static holder, since the next lines read it.
		init(videoPath,title,index,contentUri);
		ownHolder=holder;
		setLifecycle(holder);
		setContentView(holder.getRootView());
	}
	@Override
	protected void onDestroy() {
		removeLifecycle(holder);
		// Clears the static only if no later instance has replaced it with its own holder.
		if(holder!=null&&holder==ownHolder){
			holder=null;
		}
		super.onDestroy();
	}
	public void init(String videoPath,String title,int index,Uri uri){
		holder=new IjkVideoHolder(this, videoPath,title,index,uri);
	}
	public static<T extends XLVideoPlayActivity> void intentTo(Class<T> clazz,Context context,String videoPath,String title){
		intentTo(clazz,context,videoPath, title,0);
	}
	public static<T extends XLVideoPlayActivity> void intentTo(Class<T> clazz,Context context,String videoPath,String title,int index){
		IjkVideoHolder.intentTo(clazz,context, videoPath,title, index);
	}
}
