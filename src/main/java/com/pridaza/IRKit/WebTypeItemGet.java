/*
 * Parses a downloaded type list. Each element of the reply's data array becomes a TypeItem built
 * from its id, name and English name, in array order. A missing key or a non-array data field
 * yields error code 8 instead of a partial list.
 */
package com.pridaza.IRKit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WebTypeItemGet extends WebDownLoadTask {
    WebTypeItemGet(IWebAPICallBack userIf) {
        super(userIf);
    }

    @Override
    CreateResultWeb afterDownLoad(JSONObject jsObj) {

        try {

            JSONArray jsonCategoryArray = jsObj.getJSONArray("data");
            // The array is sized to the data length, so an empty data array gives an empty result,
            // not an error.
            TypeItem[] items = new TypeItem[jsonCategoryArray.length()];

            for (int i = 0; i < jsonCategoryArray.length(); i++) {
                JSONObject jsonCategoryObj = jsonCategoryArray.getJSONObject(i);
                items[i] = new TypeItem(jsonCategoryObj.getString("md_type_id")
                        , jsonCategoryObj.getString("md_name")
                        , jsonCategoryObj.getString("md_name_en"));
            }

            return new CreateResultWeb(items);
        } catch (JSONException e) {
            e.printStackTrace();
            return new CreateResultWeb(8);
        }
    }
}
