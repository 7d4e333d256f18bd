package com.dorrara.android.payment.chooser;

/**
 * One row of a payment chooser: the label and the asset icon file that ChooserAdapter shows, and
 * what a tap does.
 */
public abstract class ListButton
{
    protected String name;
    protected String icon;

    public String getName()
    {
        return name;
    }

    public String getIcon()
    {
        return icon;
    }

    public abstract void callback();
}
