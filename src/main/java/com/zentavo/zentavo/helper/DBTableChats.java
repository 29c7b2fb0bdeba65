/*
 * Row object for the chat table, filled by selectChats; id is a boxed Long read with getLong.
 */
package com.zentavo.zentavo.helper;

public class DBTableChats
{
    public Long id;
    public int pk_chat_id;
    public int msg_from;
    public int msg_to;
    public String name;
    public String from_type;
    public String to_type;
    public String xmpp_user;
    public String msg_type;
    public String direction;
    public String file_path;
    public String msg;
    public String status;
    public String msg_timestamp;
    /**
     * These two flags are not columns; selectChats never sets them, so they keep these defaults.
     */
    public boolean dateview=false;
    public boolean bubblearrow=true;

    /**
     * Starts to_type as "" rather than null until a row is copied in.
     */
    public DBTableChats()
    {
        this.to_type="";
    }
}
