/*
 * Wraps either a User or a Content.Publisher under its own wrapper id, which getApiId returns.
 * getId and isFollowing come from the publisher when one is set, and otherwise from the user.
 */
package com.calvorix.datamodel;

import java.io.Serializable;

public class UserWrapper implements BaseItem, Serializable
{
	private long mWrapperId;
	private User mUser;
	private Content.Publisher mPublisher;
	private static final long serialVersionUID = 1L;

	public UserWrapper(long wrapperId, User user)
	{
		mWrapperId = wrapperId;
		mUser = user;
		mPublisher = null;
	}

	public UserWrapper(long wrapperId, Content.Publisher publisher)
	{
		mWrapperId = wrapperId;
		mPublisher = publisher;
		mUser = null;
	}

	@Override
	public long getApiId()
	{
		return mWrapperId;
	}

	public User getUser()
	{
		return mUser;
	}

	public Content.Publisher getPublisher()
	{
		return mPublisher;
	}

	@Override
	public long getId()
	{
		// Each constructor sets exactly one of publisher and user, and the publisher is checked
		// first.
		return (mPublisher != null ? mPublisher.getId() : mUser.getId());
	}

	public boolean isFollowing()
	{
		return (mPublisher != null ? mPublisher.isSaved() : mUser.isFollowing());
	}
}
