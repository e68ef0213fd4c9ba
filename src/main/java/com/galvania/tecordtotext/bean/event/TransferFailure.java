/*
 * Declares an empty class with no state, so an instance carries nothing beyond its type.
 */
package com.galvania.tecordtotext.bean.event;

public class TransferFailure {
    //转写失败
}
