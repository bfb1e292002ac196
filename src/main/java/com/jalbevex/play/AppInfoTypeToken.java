package com.jalbevex.play;

import com.google.gson.reflect.TypeToken;
import com.jalbevex.play.models.AppInfoModel;

// TypeToken nomeado para desserializar AppInfoModel com Gson.
class AppInfoTypeToken extends TypeToken<AppInfoModel> {}
