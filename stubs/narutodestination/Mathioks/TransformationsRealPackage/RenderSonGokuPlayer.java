// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderSonGokuPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderSonGokuPlayer extends RenderBijuuBase { }
