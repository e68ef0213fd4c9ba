package com.galvania.tecordtotext.bean

/**
 * A user comment shown on the VIP page; avatar is a drawable or mipmap id.
 */
class CommentBean(var id: Int, var avatar: Int, var title: String?, var body: String?)
