/*
 * Renders one person's card in a paged directory from a JSON user object passed through the
 * fragment arguments. onCreate parses that JSON into string fields, onCreateView binds them to the
 * inflated layout, and addFields builds one label/value row for each entry of the optional
 * "fields" array, turning link-like values into clickable text. Every user action (open profile,
 * tap a field, send a message, expand or collapse) is forwarded to the host context through the
 * delegate interface. The expanded state lives in the static DirectoryActivity.isExpand, so every
 * card reads and writes the same flag.
 */
package com.zenmevio.app.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zenmevio.app.R;
import com.zenmevio.app.activities.DirectoryActivity;
import com.zenmevio.app.operations.HBBurgerMenuConfig;

import java.net.MalformedURLException;
import java.net.URL;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileDirectoryFragment extends Fragment {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";
    public static final String ARG_USER = "USER";

    private int mUserID;
    private String mUserName;
    private String mAvatarMediumUrl;
    private String mUserLocation;
    private String mUserLastActive;
    private String mUserHeadline;
    /**
     * Current label of the see-more toggle, rewritten each time the shared expanded state flips.
     */
    private String mTextSeeMore;
    /**
     * Raw "fields" array; stays null when the key is absent, which addFields treats as having no
     * rows.
     */
    private JSONArray mFields;
    /**
     * Stays null when "conversations_url" is absent from the user JSON.
     */
    private String mMessageUrl;

    private ImageView mUserProfileImageView;

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int mPageNumber;

    /**
     * Set from the host context in onCreate; every click handler calls through it.
     */
    UserProfileDirectoryFragmentDelegate delegate;

    /**
     * Callbacks the host context must implement, since onCreate casts the context to this type.
     */
    public interface UserProfileDirectoryFragmentDelegate {
        void setOnUserProfileClick(int id);

        void setOnFieldClick(String type, String field);

        void setOnsendMessage(String messageUrl, int receiverId);

        void setOnExpandView();
    }

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static UserProfileDirectoryFragment create(int pageNumber, JSONObject user) {
        UserProfileDirectoryFragment fragment = new UserProfileDirectoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        args.putString(ARG_USER, user.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public UserProfileDirectoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the hosting context does not implement
        // UserProfileDirectoryFragmentDelegate.
        delegate = (UserProfileDirectoryFragmentDelegate) getContext();
        mPageNumber = getArguments().getInt(ARG_PAGE);

        try {
            // The required keys are read with getInt, getString and getJSONObject, which throw
            // when a key is missing; the first failure jumps to the catch and leaves every later
            // field at its default (null strings, id zero).
            JSONObject user = new JSONObject(getArguments().getString(ARG_USER));
            mUserID = user.getInt("id");

            // JSONObject.getString turns a JSON null into the text "null", so that text is mapped
            // to an empty string here and in the lines below.
            mUserName = user.getString("name").equals("null") ? "" : user.getString("name");
            mAvatarMediumUrl = user.getString("avatar_medium_url");

            JSONObject jsonLocation = user.getJSONObject("last_location");
            // The city gets a trailing ", " only when present: city "Lyon" and country "France"
            // give "Lyon, France", an empty city gives just "France", and a null country with city
            // "Lyon" leaves "Lyon, ".
            mUserLocation = (jsonLocation.getString("city").equals("null") || jsonLocation.getString("city").equals("")) ? "" : jsonLocation.getString("city") + ", ";
            mUserLocation += jsonLocation.getString("country").equals("null") ? "" : jsonLocation.getString("country");

            mUserHeadline = user.getString("headline").equals("null") ? "" : user.getString("headline");
            mUserLastActive = user.getString("last_sign_in_at").equals("null") ? "" : user.getString("last_sign_in_at");

            // Optional keys are checked with has() first so their absence does not throw and abort
            // the parsing.
            if (user.has("fields")) {
                mFields = user.getJSONArray("fields");
            }

            if (user.has("conversations_url")) {
                mMessageUrl = user.getString("conversations_url");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_profile_directory, container, false);

        final LinearLayout expandView = rootView.findViewById(R.id.expand_view);
        final LinearLayout fields = rootView.findViewById(R.id.fields);

        final TextView userName = rootView.findViewById(R.id.user_name);
        userName.setText(mUserName);

        TextView userLocation = rootView.findViewById(R.id.user_location);
        userLocation.setText(mUserLocation);

        final TextView userLastActive = rootView.findViewById(R.id.user_last_active);
        userLastActive.setText(mUserLastActive);

        TextView userHeadline = rootView.findViewById(R.id.user_headline);
        userHeadline.setText(mUserHeadline);

        final TextView seeMore = rootView.findViewById(R.id.user_see_more);
        // Color.parseColor throws IllegalArgumentException if the configured link color string is
        // not a valid color.
        seeMore.setTextColor(Color.parseColor(HBBurgerMenuConfig.getColorLink()));

        // The initial label and visibility follow the shared flag, so a card created while cards
        // are expanded starts expanded too.
        if (DirectoryActivity.isExpand) {
            mTextSeeMore = HBBurgerMenuConfig.getPeopleDirectoryTextTranslation().seeLess;
            expandView.setVisibility(View.VISIBLE);
        } else {
            mTextSeeMore = HBBurgerMenuConfig.getPeopleDirectoryTextTranslation().seeMore;
            expandView.setVisibility(View.GONE);
        }

        final SpannableString spanString = new SpannableString(mTextSeeMore);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        seeMore.setText(spanString);
        seeMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the shared static flag rather than per-card state, updates this card's
                // visibility, and then notifies the host through setOnExpandView.
                if (DirectoryActivity.isExpand) {
                    mTextSeeMore = HBBurgerMenuConfig.getPeopleDirectoryTextTranslation().seeMore;
                    DirectoryActivity.isExpand = false;
                    expandView.setVisibility(View.GONE);
                } else {
                    mTextSeeMore = HBBurgerMenuConfig.getPeopleDirectoryTextTranslation().seeLess;
                    DirectoryActivity.isExpand = true;
                    expandView.setVisibility(View.VISIBLE);
                }

                // The span is rebuilt because mTextSeeMore now holds the opposite translation.
                SpannableString spanString = new SpannableString(mTextSeeMore);
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                seeMore.setText(spanString);
                delegate.setOnExpandView();
            }
        });


        Button userGoTo = rootView.findViewById(R.id.go_to_user_profile_directory);
        Button userSendMessage = rootView.findViewById(R.id.send_message_directory);
        userGoTo.setText(HBBurgerMenuConfig.getPeopleDirectoryTextTranslation().goToProfile);
        userSendMessage.setText(HBBurgerMenuConfig.getPeopleDirectoryTextTranslation().sendMessage);

        mUserProfileImageView = rootView.findViewById(R.id.user_profile);
        // Each font override applies only when the config supplies that typeface; otherwise the
        // layout's typeface stays.
        if (HBBurgerMenuConfig.getSemiBoldFontFront() != null) {
            userName.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
            userLastActive.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
            seeMore.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
            userGoTo.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
            userSendMessage.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
        }

        userGoTo.setBackgroundColor(Color.parseColor(HBBurgerMenuConfig.getColorButtonPrimary()));
        userSendMessage.setVisibility(View.GONE);

        userGoTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.setOnUserProfileClick(mUserID);
            }
        });

        userSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.setOnsendMessage(mMessageUrl, mUserID);
            }
        });

        if (HBBurgerMenuConfig.getFontFront() != null) {
            userLocation.setTypeface(HBBurgerMenuConfig.getFontFront());
            userHeadline.setTypeface(HBBurgerMenuConfig.getFontFront());
        }

        // Glide loads the avatar asynchronously and crops it into a circle using the shared bitmap
        // pool before setting it on the image view.
        Glide.with(getContext()).load(mAvatarMediumUrl)
                .bitmapTransform(new CropCircleTransformation(Glide.get(getContext()).getBitmapPool())).into(mUserProfileImageView);

        LinearLayout layoutUserProfile = rootView.findViewById(R.id.layout_user_profile);
        layoutUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("UserProfileFragment", "userID : " + mUserID);
                // Tapping the card opens the profile only while collapsed; when expanded, the
                // go-to-profile button is the way to open it.
                if (!DirectoryActivity.isExpand) {
                    delegate.setOnUserProfileClick(mUserID);
                }
            }
        });

        addFields(fields);

        return rootView;
    }

    /**
     * Builds one horizontal row for each element of mFields: a bold or semibold label followed by
     * ": ", then a single-line value ellipsized at the end. Nothing is added when mFields is null
     * or empty.
     */
    private void addFields(LinearLayout fields) {

        if (mFields != null) {
            for (int i = 0; i < mFields.length(); i++) {
                // The try sits inside the loop, so an element missing its label, value or type
                // skips only that row (it is never added to the container) and the remaining rows
                // are still built.
                try {
                    JSONObject jsonObject = mFields.getJSONObject(i);

                    LinearLayout layoutMain = new LinearLayout(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, 6);
                    layoutMain.setLayoutParams(layoutParams);
                    layoutMain.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams layoutLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    final TextView label = new TextView(getContext());
                    label.setLayoutParams(layoutLabelParams);

                    final TextView value = new TextView(getContext());
                    LinearLayout.LayoutParams layoutValueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutValueParams.setMargins(2, 0, 0, 0);
                    value.setLayoutParams(layoutValueParams);

                    String labelText = jsonObject.getString("label");
                    String valueText = jsonObject.getString("value");

                    value.setSingleLine(true);
                    value.setEllipsize(TextUtils.TruncateAt.END);
                    value.setTextColor(getResources().getColor(R.color.colorBurgerMenuText));
                    label.setTextColor(getResources().getColor(R.color.colorBurgerMenuText));

                    label.setText(labelText + ": ");
                    value.setText(valueText);

                    if (HBBurgerMenuConfig.getSemiBoldFontFront() != null) {
                        label.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
                    } else {
                        label.setTypeface(label.getTypeface(), Typeface.BOLD);
                    }

                    if (HBBurgerMenuConfig.getFontFront() != null) {
                        value.setTypeface(HBBurgerMenuConfig.getFontFront());
                    }

                    label.setTextSize(12);
                    value.setTextSize(12);

                    final String type = jsonObject.getString("type");

                    // A value becomes a link for the social_network, email and phone types, or for
                    // type "text" when it passes isValidUrl; a value of exactly "-" is never
                    // linked, so a phone field holding "-" stays plain text.
                    if (isSocialNetwork(type) || isMail(type) || isPhone(type) ||
                            (type.equals("text") && isValidUrl(valueText))) {
                        if (!valueText.equals("-")) {
                            handleHyperLink(value, valueText, type);
                        }
                    }

                    layoutMain.addView(label);
                    layoutMain.addView(value);

                    fields.addView(layoutMain);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isSocialNetwork(String type) {
        return type.equals("social_network");
    }

    private boolean isMail(String type) {
        return type.equals("email");
    }

    private boolean isPhone(String type) {
        return type.equals("phone");
    }

    /**
     * Returns true only when all three checks agree: java.net.URL must parse the text,
     * URLUtil.isValidUrl must accept it, and Patterns.WEB_URL must match the whole string. Text
     * with no known scheme, such as "hello", makes the URL constructor throw and yields false.
     */
    private boolean isValidUrl(String valueText) {
        boolean isUrl = false;
        try {
            URL url = new URL(valueText);
            if (URLUtil.isValidUrl(valueText) && Patterns.WEB_URL.matcher(valueText).matches()) {
                isUrl = true;
            } else {
                isUrl = false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }

        return isUrl;
    }

    /**
     * Underlines the whole value, paints it in the link color and stores the field type as the
     * view's tag, so the click handler can report which kind of field was tapped.
     */
    private void handleHyperLink(final TextView value, final String valueText, final String type) {
        SpannableString spanString = new SpannableString(valueText);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        value.setText(spanString);
        value.setTextColor(Color.parseColor(HBBurgerMenuConfig.getColorLink()));
        if (HBBurgerMenuConfig.getSemiBoldFontFront() != null) {
            value.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
            value.setTextSize(12);
        }

        value.setTag(type);

        value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stored type and the displayed text, which is still valueText because
                // only an underline span was added to it.
                delegate.setOnFieldClick(String.valueOf(v.getTag()), value.getText().toString());
            }
        });
    }
}
