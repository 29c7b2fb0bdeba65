/*
 * Row object filled by selectUsers from the users table.
 */
package com.zentavo.zentavo.helper;

public class DBTableUsers
{
    public int id;
    public int pk_user_id;
    public String image;
    public String name;
    public String type_title;
    public String xmpp_user;
    public String last_seen_status;
    public String last_msg_status;
    public String type;
    public int msg_count;
    /**
     * Not a column; selectUsers leaves it false.
     */
    public boolean type_display=false;

    public DBTableUsers()
    {

    }

}
