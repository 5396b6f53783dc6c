// Stand-in for outside code that stands where an interstitial ad would show: it shows none.
package remove.fucking.ads;

public class RemoveFuckingAds {
    public static void a() {
    }
}
