/*
 * Lists the names of cached series for one category, taken from the intent's category_id and
 * category_name extras. Categories that GrupoHelper treats as adult go to GrupoHelper's PIN
 * request with this activity, the category and the position instead of being listed.
 * carregarSeriesFiltradas is public and takes a validado flag, so a caller that already passed the
 * check can list the category directly.
 */
package com.jalbevex.play.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalbevex.play.R;
import com.jalbevex.play.apps.GrupoHelper;
import com.jalbevex.play.models.CategoryModel;
import com.jalbevex.play.models.SeriesModel;

import io.realm.Realm;

public class SeriesActivity extends AppCompatActivity {

    private TextView tv_series_categoria;
    private TextView tv_series_lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        tv_series_categoria = findViewById(R.id.tv_series_categoria);
        tv_series_lista = findViewById(R.id.tv_series_lista);
        CategoryModel categoria = new CategoryModel(getIntent().getStringExtra("category_id"),
                getIntent().getStringExtra("category_name"));
        // The first call is never validated, so an adult category always goes through the PIN step
        // first.
        carregarSeriesFiltradas(categoria, 0, Boolean.FALSE);
    }

    // Categoria adulta ainda nao validada pede o PIN; senao lista as series da categoria
    public void carregarSeriesFiltradas(CategoryModel categoria, Integer posicao, Boolean validado) {
        tv_series_categoria.setText(categoria.getName());
        // Only Boolean.TRUE counts as validated; null and FALSE both lead to the PIN step.
        if (GrupoHelper.ehAdulto(categoria) && !Boolean.TRUE.equals(validado)) {
            GrupoHelper.pedirPinSerie(this, categoria, posicao);
            return;
        }
        StringBuilder nomes = new StringBuilder();
        for (SeriesModel series : Realm.getDefaultInstance().where(SeriesModel.class)
                .equalTo("category_id", categoria.getId()).findAll()) {
            nomes.append(series.getName()).append('\n');
        }
        // Names are joined with newlines and trim drops the last one; a category with no series
        // leaves the list blank.
        tv_series_lista.setText(nomes.toString().trim());
    }
}
