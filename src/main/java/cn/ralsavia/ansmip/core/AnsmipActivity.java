/*
 * Base screen that every activity here extends. Its onCreate builds, in order, the subclass's
 * handler, a waiting-dialog helper, and an HTTP connection tied to both. It then replaces the
 * action bar with a custom toolbar whose left and right buttons start hidden. Last, it opens the
 * private "SYSTEM_CONFIG" preferences. Subclasses call super.onCreate first and then their own
 * init hooks. createAnsmipHandler runs inside super.onCreate, before the subclass's onCreate body,
 * so it cannot rely on state that body sets. When there is no support action bar, the toolbar
 * getters return null.
 */
package cn.ralsavia.ansmip.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.util.http.AnsmipHttpConnection;
import cn.ralsavia.ansmip.util.waiting.AnsmipWaitingTools;

public abstract class AnsmipActivity extends AppCompatActivity
{
    private Context acContext;
    public ActionBar actionBar;
    private ImageButton ansmipToolbarLeftBtn;
    private ImageButton ansmipToolbarRightBtn;
    private TextView ansmipToolbarTitle;

    public AnsmipHttpConnection ansmipHttpConnection;

    protected SharedPreferences sharedPref;

    public String loginTime = "";
    public String loginUsername = "";
    public String loginUserrealname = "";
    public int loginUserid;
    public int loginorgid;
    public String loginorgname = "";
    public String loginUserpassword = "";

    private Handler ansmipHandler;

    public AnsmipWaitingTools ansmipTools;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Kept so anonymous listeners in subclasses can reach the activity as a Context through
        // getAcContext.
        this.acContext = this;

        // Must come before the HTTP connection, which takes the handler as created, including a
        // null one.
        this.ansmipHandler = createAnsmipHandler();

        ansmipTools = new AnsmipWaitingTools(this);

        ansmipHttpConnection = new AnsmipHttpConnection(this, this.ansmipHandler, ansmipTools);

        actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            // Showing only the custom view drops the default title and home items in favor of
            // common_toolbar.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.common_toolbar);

            ansmipToolbarTitle = (TextView)actionBar.getCustomView().findViewById(R.id.ansmipToolbarTitle);

            ansmipToolbarLeftBtn = (ImageButton)actionBar.getCustomView().findViewById(R.id.ansmipToolbarLeftBtn);
            // Hidden by default; a screen that wants the button makes it visible and sets its
            // listener.
            ansmipToolbarLeftBtn.setVisibility(View.INVISIBLE);

            ansmipToolbarRightBtn = (ImageButton)actionBar.getCustomView().findViewById(R.id.ansmipToolbarRightBtn);
            ansmipToolbarRightBtn.setVisibility(View.INVISIBLE);
        }

        // Assigned last, so subclasses may read sharedPref only after super.onCreate returns.
        this.sharedPref = getSharedPreferences("SYSTEM_CONFIG", Context.MODE_PRIVATE);
    }

    public abstract Handler createAnsmipHandler();

    public Handler getAnsmipHandler()
    {
        return ansmipHandler;
    }

    public abstract void initView();

    public abstract void initSharedPreferences();

    public abstract void initPermissions();

    /**
     * Null when the activity has no support action bar.
     */
    public ImageButton getToolbarLeftBtn()
    {
        return ansmipToolbarLeftBtn;
    }

    public ImageButton getToolbarRightBtn()
    {
        return ansmipToolbarRightBtn;
    }

    public TextView getToolbarTitle()
    {
        return ansmipToolbarTitle;
    }

    public Context getAcContext()
    {
        return acContext;
    }

}
