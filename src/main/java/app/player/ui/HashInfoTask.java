/*
 * Fetches a hash status string from the download manager and stores it on the activity. If it
 * equals an entry of the server response array, it posts message 98 with that entry's index, which
 * MessageHandler turns into an information toast before closing the activity.
 */
package app.player.ui;

import android.os.Message;
import android.util.Log;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.R;

public class HashInfoTask implements Runnable {
    public final BraraniaActivity activity;

    public HashInfoTask(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BraraniaActivity.setHashInfo(activity, BraraniaActivity.getDownManager(activity).getHashInfo(3));

        String[] status_array = activity.getResources().getStringArray(R.array.server_response_array);

        Log.d("BRARANIA_ACTIVITY", "get hash result: " + BraraniaActivity.getHashInfo(activity));
        // Each matching index posts its own message. With no match nothing is posted, and the
        // activity stays open.
        for (int i = 0; i < status_array.length; i++) {
            if (BraraniaActivity.getHashInfo(activity).equals(status_array[i])) {
                Message msg = BraraniaActivity.getHandler(activity).obtainMessage(98);
                msg.arg1 = i;
                BraraniaActivity.getHandler(activity).sendMessage(msg);
            }
        }

    }
}
