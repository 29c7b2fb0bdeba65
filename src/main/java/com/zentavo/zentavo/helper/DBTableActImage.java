/*
 * Row object filled by selectActivityImages from the actimages table.
 */
package com.zentavo.zentavo.helper;

public class DBTableActImage
{
    public int id;
    public int activity_id;
    public String image;
}
