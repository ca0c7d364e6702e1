// Stand-in for the login/pay SDK's init settings; the game sets none.
package com.telbeno.sdk.entity;

public class MrInitEntity {
}
