/*
 * Displays one image file full screen from a path passed in the Intent and closes on a tap. A
 * ".gif" extension selects the animated GifImageView; any other path goes to the zoomable
 * IntensifyImageView, and the unused view is hidden.
 */
package com.student.chatmodule.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.student.chatmodule.R;
import com.student.chatmodule.util.FileUtils;

import java.io.IOException;

import me.kareluo.intensify.image.IntensifyImage;
import me.kareluo.intensify.image.IntensifyImageView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ShowPictrueActivity extends AppCompatActivity implements View.OnClickListener{

    private IntensifyImageView pictureView;
    private GifImageView gifView;
    private ImageView closeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pictrue);
        pictureView = (IntensifyImageView) findViewById(R.id.div_big_picture);
        gifView = (GifImageView) findViewById(R.id.div_gif_picture);
        closeImage = (ImageView) findViewById(R.id.img_close);

        gifView.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        Intent intent = getIntent();
        String path = intent.getStringExtra("Answer_to_ShowPictrueActivity");

        // The extension is compared with its leading dot and ignoring case, so "a.GIF" also takes
        // the GIF branch.
        if(".gif".equalsIgnoreCase(FileUtils.getExtension(path))){
            gifView.setVisibility(View.VISIBLE);
            pictureView.setVisibility(View.GONE);
            try {
                // Decodes straight from the file path; on IOException the trace is printed and the
                // view stays empty, but a tap still closes the screen.
                GifDrawable gifDrawable = new GifDrawable(path);
                gifView.setImageDrawable(gifDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Replaces the activity listener set on gifView earlier, so a tap on the GIF finishes
            // the activity.
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();//gif单击关闭
                }
            });
        }else {
            pictureView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
            pictureView.setImage(path);
            // Any single tap closes the screen, whether or not the image is zoomed.
            pictureView.setOnSingleTapListener(new IntensifyImage.OnSingleTapListener() {
                @Override
                public void onSingleTap(boolean isIntensifying) {
                    finish();//单击关闭
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.div_gif_picture:
                break;
            // The close button finishes the activity in either branch.
            case R.id.img_close:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
