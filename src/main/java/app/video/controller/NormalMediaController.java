/*
 * Minimal control bar that shows progress only. Its seek bar is disabled for touch and has zero
 * padding, and the view starts GONE until BaseMediaController.show makes it visible and starts the
 * progress loop.
 */
package app.video.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.valdanor.tormero.video.R;

public class NormalMediaController extends BaseMediaController {
    public NormalMediaController(@NonNull Context context) {
        super(context);
    }

    @Override
    public void createView(Context context) {
        anchorView = LayoutInflater.from(context).inflate(R.layout.app_video_view_media_controller_normal, null);
        seekBar = (SeekBar) anchorView.findViewById(R.id.sb_process);
        seekBar.setProgress(0);
        seekBar.setMax(1000);
        seekBar.setEnabled(false);
        seekBar.setPadding(0, 0, 0, 0);
        anchorView.setVisibility(View.GONE);
    }
}
