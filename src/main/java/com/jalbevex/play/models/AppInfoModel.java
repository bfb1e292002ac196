/*
 * Gson-mapped playlist settings: result is the ordered list of server entries, each holding an id,
 * a name and a base URL, and BaseActivity builds its requests from the first one.
 */
package com.jalbevex.play.models;

import java.util.List;

public class AppInfoModel {
    /**
     * Null when the JSON has no result key; callers check for both null and empty.
     */
    private List<UrlModel> result;
    private String expiredDate;
    private List<LanguageModel> languageModels;

    public List<UrlModel> getResult() {
        return result;
    }

    public void setResult(List<UrlModel> result) {
        this.result = result;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setLanguageModels(List<LanguageModel> languageModels) {
        this.languageModels = languageModels;
    }

    /**
     * One server entry: AddPlaylistDlgFragment fills all three fields and BaseActivity reads only
     * url.
     */
    public static class UrlModel {
        private String id;
        private String name;
        private String url;

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
