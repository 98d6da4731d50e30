/*
 * Full-screen Cast controller that gives two button slots custom previous/next images and adds a
 * route button menu. It binds those slots to controllers that install rewind and forward click
 * listeners once a session connects. Leaving by back press, or destruction outside a configuration
 * change, ends the current cast session, so receiver playback stops with this screen.
 */
package kr.co.brarania.libnexgs.cast;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import app.player.cast.CastForwardListener;
import app.player.cast.CastRewindListener;
import kr.co.brarania.libnexgs.R;
import kr.co.brarania.libnexgs.util.Utils;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

 @Override
public void onBackPressed() {
        // Ends the current session when one exists, instead of running the superclass back
        // handling.
        Log.d("BRARANIA_EXPANDED_CONTROL", "onBackPressed");
        CastContext castContext = CastContext.getSharedInstance(this);
        if(castContext.getSessionManager().getCurrentCastSession() != null) castContext.getSessionManager().endCurrentSession(true);
        }


@Override
public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.getApplicationName(getApplicationContext());
        // Slots 1 and 2 of the expanded controller's button bar become the previous and next
        // buttons.
        ImageView previousButton = getButtonImageViewAt(1);
        ImageView nextButton = getButtonImageViewAt(2);
        previousButton.setBackgroundResource(R.color.black);
        previousButton.setImageResource(R.drawable.ic_playlist_previous_circle);
        nextButton.setBackgroundResource(R.color.black);
        nextButton.setImageResource(R.drawable.ic_playlist_next_circle);

        RewindController custom_rewind = new RewindController(previousButton);
        ForwardController custom_forward = new ForwardController(nextButton);

        // Binding hands the controllers to the activity's media controller, which delivers the
        // session callbacks that install their click listeners.
        getUIMediaController().bindViewToUIController(previousButton, custom_rewind);
        getUIMediaController().bindViewToUIController(nextButton, custom_forward);


        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
/**
 * Installs the rewind listener on its view at each session connect, passing this controller and
 * the new session so clicks act on that session.
 */
public class RewindController extends UIController {
    public final View view;

    public RewindController(View view){
        this.view = view;
    }

    @Override
    public void onSessionConnected(CastSession castSession){
        Log.d("BRARANIA_CUSTOM_REWIND", "onSessionConnected");
        super.onSessionConnected(castSession);
        this.view.setOnClickListener(new CastRewindListener(this, castSession));
    }
}
/**
 * Forward counterpart of RewindController; each connect replaces the view's click listener with
 * one bound to the new session.
 */
public class ForwardController extends UIController {
    public final View view;

    public ForwardController(View view){
        this.view = view;
    }

    @Override
    public void onSessionConnected(CastSession castSession){
        Log.d("BRARANIA_CUSTOM_FORWARD", "onSessionConnected");
        super.onSessionConnected(castSession);
        this.view.setOnClickListener(new CastForwardListener(this, castSession));
    }
}
@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.routemenu, menu);
        // Wires the inflated menu item to act as the cast route picker.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

@Override
public void onDestroy() {
        Log.d("BRARANIA_EXPANDED_CONTROL", "onDestroy");
        super.onDestroy();

        // A recreation (e.g. rotation) keeps the cast session; any other teardown of this screen
        // ends it.
        CastContext castContext = CastContext.getSharedInstance(this);
        if(!isChangingConfigurations() && castContext.getSessionManager().getCurrentCastSession() != null) castContext.getSessionManager().endCurrentSession(true);
        }

}
