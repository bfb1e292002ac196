/*
 * Plain Gson-mappable pair of a language code and a display name, with public fields.
 */
package com.jalbevex.play.models;

public class LanguageModel {
    public String code;
    public String name;
}
