package g.a.a.a.a;

/** Stand-in for the AdMob banner kit's factory: hands out a new banner holder (d_2). */
public class b_2 {
    public static d_2 a() {
        return new d_2();
    }
}
