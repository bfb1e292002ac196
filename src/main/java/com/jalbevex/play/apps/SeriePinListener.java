/*
 * Handles the PIN dialog's outcome for a locked series category, using the activity, category and
 * position captured when the dialog opened.
 */
package com.jalbevex.play.apps;

import android.widget.Toast;

import com.jalbevex.play.models.CategoryModel;

public class SeriePinListener implements com.jalbevex.play.dlgfragment.LockDlgFragment.OnPinEventListener {
    public com.jalbevex.play.activities.SeriesActivity activity;
    public CategoryModel categoria;
    public Integer posicao;

    public SeriePinListener(com.jalbevex.play.activities.SeriesActivity activity, CategoryModel categoria, Integer posicao) {
        this.activity = activity;
        this.categoria = categoria;
        this.posicao = posicao;
    }

    @Override
    public void OnPinCorrect() {
        // pinOk is set before the reload, so anything that reads it during carregarSeriesFiltradas
        // already sees the unlock.
        GrupoHelper.pinOk = true;
        activity.carregarSeriesFiltradas(categoria, posicao, Boolean.TRUE);
    }

    /**
     * A wrong or missing PIN only shows a toast; nothing is reloaded and pinOk is left unchanged.
     */
    @Override public void OnPinIncorrect() { Toast.makeText(activity, "PIN incorreto", Toast.LENGTH_SHORT).show(); }
    @Override public void OnPutPinCode() { Toast.makeText(activity, "Digite o PIN", Toast.LENGTH_SHORT).show(); }
}
