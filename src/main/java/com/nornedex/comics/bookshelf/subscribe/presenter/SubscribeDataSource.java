/*
 * Thin pass-through to the SubscribeModel singleton: counts and positions index its
 * subscribed-comic list, and select or deselect hand a comic to the model's selection calls.
 */
package com.nornedex.comics.bookshelf.subscribe.presenter;

import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.pojo.Comic;

public class SubscribeDataSource {

    public int getCount(){
        return SubscribeModel.getInstance().getSubscribedComics().size();
    }

    public Comic getItem(int position){
        return SubscribeModel.getInstance().getSubscribedComics().get(position);
    }

    public void select(Comic comic){
        SubscribeModel.getInstance().selectComic(comic);
    }

    public void deselect(Comic comic){
        SubscribeModel.getInstance().deselectComic(comic);
    }

}
