/*
 * Contract for a selectable user entry exposing a string id, a profile image URI and a display
 * name.
 */
package com.calvorix.datamodel;

import java.net.URI;

public interface UserBasicInfo
{
    public String getStringId();
    public URI getProfileURI();
    public String getDisplayName();

    public boolean isSelected();
    public void setSelected(boolean selected);
    public void toggleSelected();
}
