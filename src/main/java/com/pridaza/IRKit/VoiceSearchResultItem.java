/*
 * Holds one voice search result as a public triple of type, brand and key items; the no-argument
 * constructor leaves all three null.
 */
package com.pridaza.IRKit;

public class VoiceSearchResultItem
{
    public BrandItemEx brandItem;
    public TypeItem typeItem;
    public KeyItem keyItem;
    public VoiceSearchResultItem(TypeItem typeItem , BrandItemEx brandItem , KeyItem keyItem)
    {
        this.typeItem = typeItem;
        this.brandItem = brandItem;
        this.keyItem = keyItem;
    }
    public VoiceSearchResultItem()
    {
        this.typeItem = null;
        this.brandItem = null;
        this.keyItem = null;
    }

}
