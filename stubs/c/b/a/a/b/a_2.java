// Stand-in for the app's hidden-string decoder, which no registry serves.
// It decodes nothing: a(data, key) hands back data unchanged, so every hidden string stays as it is.
package c.b.a.a.b;

public class a_2 {
    public String a(String data, String key) {
        return data;
    }
}
