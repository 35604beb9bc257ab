package b.a.a;

/** Stand-in for the crash-reporting kit handed to c.a.a.a.f_2: it holds nothing. */
public class a_2 {
}
