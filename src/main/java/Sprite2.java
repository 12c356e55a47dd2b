public class Sprite2
{
}
