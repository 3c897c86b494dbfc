/*
 * Binds a list of Achievement objects to ListView rows. Each row is inflated from
 * achievement_layout and gets the bold font for the title and the regular font for the
 * explanation. The row then shows the achievement's picture, plus a cross when the achievement is
 * not accomplished. The adapter keeps the caller's own list reference, so it reads whatever
 * AchievementsActivity put into it.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AchievementsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater layoutInflater;
    private ArrayList<Achievement> achievementsList;

    private Typeface alicem_font_regular, alicem_font_medium, alicem_font_bold;

    public AchievementsAdapter(Activity activity, ArrayList<Achievement> achievementList) {
        this.activity = activity;
        this.achievementsList = achievementList; // passed in achievementsActivity
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        this.alicem_font_regular= Typeface.createFromAsset(activity.getAssets(),"fonts/brandonregular.ttf");
        this.alicem_font_medium = Typeface.createFromAsset(activity.getAssets(), "fonts/brandonmedium.ttf");
        this.alicem_font_bold = Typeface.createFromAsset(activity.getAssets(), "fonts/brandonbold.ttf");

    }

    @Override
    public int getCount() {
        return achievementsList.size();
    }

    @Override
    public Object getItem(int position) {
        return achievementsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not used, so a cross set for one
        // achievement can never carry over to a row that is earned.
        View achievementView = layoutInflater.inflate(R.layout.achievement_layout, parent, false);

        TextView title_txt_view = achievementView.findViewById(R.id.achievement_title);
        TextView explanation_txt_view = achievementView.findViewById(R.id.achievement_explanation);

        ImageView image_view = achievementView.findViewById(R.id.achievement_image);
        ImageView accomplished_image_view = achievementView.findViewById(R.id.achievement_accomplished);

        title_txt_view.setTypeface(this.alicem_font_bold);
        explanation_txt_view.setTypeface(this.alicem_font_regular);

        Achievement current_achievement = achievementsList.get(position);

        title_txt_view.setText(current_achievement.getTitle());
        explanation_txt_view.setText(current_achievement.getExplanation());

        image_view.setImageDrawable(current_achievement.getImg());
        // Only unearned achievements get the cross; earned ones keep whatever image the layout
        // gives achievement_accomplished.
        if(current_achievement.getIsAccomplished() == false){
            accomplished_image_view.setImageResource(R.drawable.cross);
        }

        return achievementView;
    }
}
