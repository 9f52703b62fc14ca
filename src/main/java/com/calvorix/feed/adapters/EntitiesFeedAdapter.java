/*
 * Base for feeds of plain entities. Each row's ItemViemHandler gets the entity at its position,
 * and an entities response is appended through onMoreItemsReady. Subclasses supply the request,
 * the cache and the feed type.
 */
package com.calvorix.feed.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.EntitiesApiResponse;
import com.calvorix.datamodel.Entity;
import com.calvorix.handlers.ItemViemHandler;

import java.util.List;

public abstract class EntitiesFeedAdapter extends FeedAdapter<Entity> implements
		CalvorixApi.EntitiesListener {

	public EntitiesFeedAdapter(BaseActivity activity, View fragmentView, CalvorixApi.LoveLocation location,
			int columns) {
		super(activity, fragmentView, location, columns, -1);
	}

	@Override
	protected void populateView(Object handler, int position) {
		final Entity item = this.getItem(position);
		final ItemViemHandler theHandler = (ItemViemHandler) handler;
		// The check comes after the cast because casting null yields null rather than throwing.
		if (theHandler != null) {
			theHandler.setValues(item, position);
		}
	}

	@Override
	public void onEntitiesReady(EntitiesApiResponse entities) {
		onMoreItemsReady(entities.getEntities());
	}

	@Override
	protected final void cleanObjectsFromMemory() {
	}

	@Override
	protected final void addObjectsToMemory(List<Entity> newItems) {
	}
}
