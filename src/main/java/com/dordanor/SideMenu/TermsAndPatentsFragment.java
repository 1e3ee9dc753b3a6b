package com.dordanor.SideMenu;

import android.util.Log;
import android.view.View;

import com.dordanor.Core.FileUtils;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Views.NataliTaliMemo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TermsAndPatentsFragment extends SideMenuBaseFragment{
    public TermsAndPatentsFragment(SideMenuCallbacks callback) {
        super(callback);
    }

    @Override
    protected View getTitleView() {
        return getDefaultTitleLabel("Terms & patents");
    }

    private String getLicensesMemo(){
        String licensesString = FileUtils.loadStringAsset("licenses.json", requireActivity());
        String licensesMemo = "";
        try {
            JSONArray licensesArray = new JSONArray(licensesString);
            for(int i = 0; i < licensesArray.length(); i++){
                JSONObject jsonObject = licensesArray.getJSONObject(i);

                String text = String.format("<u>%s</u>", jsonObject.getString("name"));

                if(!jsonObject.isNull("copyright")){
                    text += " - " + jsonObject.getString("copyright");
                }

                // Each pass prepends the buttons built so far and ends with a comma. Two entries
                // give " {…}, {…},".
                licensesMemo = String.format("%s { \"Type\" : \"Button\", \"Text\" : \"%s\", \"Link\" : \"%s\",  \"Align\": \"Left\" },", licensesMemo, text, jsonObject.getString("project_url"));

            }

        }catch (Exception e){
            // Any failure, such as bad JSON or a missing name or project_url, logs and returns
            // empty, discarding entries that were already built.
            Log.d("devlog", e.toString());
            return "";
        }

        return licensesMemo;
    }

    @Override
    protected String getMemoJson() {
        Map<String, String> args = new HashMap<>();
        args.put("<LICENSES>", getLicensesMemo());

        return  AssetsUtils.loadJsonFromAssets(this.getActivity(), "memos/terms_and_patents.json", args);
    }

    @Override
    protected NataliTaliMemo.OnActionListener getMemoActionListener() {
        // This screen has no tappable actions, so a null listener is given to the memo.
        return null;
    }

}
