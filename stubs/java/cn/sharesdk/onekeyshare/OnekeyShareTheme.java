// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShareTheme: the look of the share dialog,
// kept but unused here.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
