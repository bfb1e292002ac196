/*
 * Named Gson TypeToken that captures AppInfoModel for deserialization.
 */
package com.jalbevex.play;

import com.google.gson.reflect.TypeToken;
import com.jalbevex.play.models.AppInfoModel;

class TVAppInfoTypeToken extends TypeToken<AppInfoModel> {
}
